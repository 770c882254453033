/*
 * Shows the user's bound bank cards and a form to bind a new one. Rows are built from the shared
 * SaxHandler.listitem in its order, so a row's position among llayout's children matches its
 * position in that list; Update_Status relies on this to fetch the card number for the unbind
 * dialog. The add-card entry is shown only while fewer than 10 cards are listed. Submitting the
 * form starts AsyncAddCard with this activity as its IBank_Crad, Update_UI rebuilds every row from
 * the list, and Delete_UI removes a single row view.
 */
package com.lanvilio.umspay.banklist.adpater;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanvilio.umspay.biz.AsyncAddCard;
import com.lanvilio.umspay.biz.AsyncGetOrderList;
import com.lanvilio.umspay.more.adpater.UmsMore;
import com.lanvilio.umspay.sax.SaxHandler;
import com.lanvilio.umspay.user.adpater.UmsUser;
import com.lanvilio.umspay.util.DialogUtil;
import com.lanvilio.umspay.util.Info;
import com.lanvilio.umspay.util.UmsInfoClass;
import com.lanvilio.umspay.util.Utils;

public class UmsBankListActivity extends Activity implements View.OnClickListener, ICustom_Item, IBank_Crad, IDialog_Crad{
	/**返回按钮**/
	private Button esc;
	/**提交添加卡**/
	private Button ig_btn_icon12;
	/**取消添加卡**/
	private Button ig_btn_icon13;
	/**主要布局**/
	private LinearLayout llayout;
	/**增加卡的按钮**/
	private RelativeLayout re_addcard;
	/**输入卡信息布局**/
	private LinearLayout re_addcardtwo;
	/**身份证**/
	private EditText et_add_shenf;
	/**姓名**/
	private EditText et_add_xingm;
	/**姓名布局**/
	private RelativeLayout re_et_add_xingm;
	/**身份证布局**/
	private RelativeLayout re_et_add_shenf;
	/**卡号**/
	private EditText et_add_card;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, as window features cannot be requested once content is
		// set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getResourceId(Utils.packageName,"layout", "umspay_banklist"));
		// Shared static references to the current screen; onResume sets them again so they point
		// here whenever this screen returns to the front.
		Info.currentActivity = this;
		Info.currentContext = this;
		
		llayout = (LinearLayout) findViewById(Utils.getResourceId(Utils.packageName,"id", "list_Layout"));
		re_addcard = (RelativeLayout) findViewById(Utils.getResourceId(Utils.packageName,"id", "re_addcard"));
		re_addcard.setOnClickListener(this);
		re_addcardtwo = (LinearLayout) findViewById(Utils.getResourceId(Utils.packageName,"id", "re_addcardtwo"));
		
		ig_btn_icon12 = (Button) findViewById(Utils.getResourceId(Utils.packageName,"id", "ig_btn_icon12"));
		ig_btn_icon12.setOnClickListener(this);
		
		ig_btn_icon13 = (Button) findViewById(Utils.getResourceId(Utils.packageName,"id", "ig_btn_icon13"));
		ig_btn_icon13.setOnClickListener(this);
		
		esc = (Button) findViewById(Utils.getResourceId(Utils.packageName,"id", "esc"));
		esc.setOnClickListener(this);
		
		re_et_add_shenf = (RelativeLayout) findViewById(Utils.getResourceId(Utils.packageName,"id", "re_et_add_shenf"));
		re_et_add_xingm = (RelativeLayout) findViewById(Utils.getResourceId(Utils.packageName,"id", "re_et_add_xingm"));
		et_add_shenf=(EditText) findViewById(Utils.getResourceId(Utils.packageName,"id", "et_add_shenf"));
		et_add_xingm=(EditText) findViewById(Utils.getResourceId(Utils.packageName,"id", "et_add_xingm"));
		et_add_card=(EditText) findViewById(Utils.getResourceId(Utils.packageName,"id", "et_add_card"));
		// 卡号每四位插入一个空格，并调整光标位置
		et_add_card.addTextChangedListener(new TextWatcher() {
			
			// beforeLength and onLength hold the text length before and after an edit, and
			// comparing them tells an insertion from a deletion.
			private int beforeLength = 0;  
			// Length last formatted; starting at -1 makes the first qualifying edit always differ
			// from it.
			private int onLengthOld = -1;   				
			private int onLength = 0;
			// tag tells afterTextChanged to reformat, and over stays false during a reformat so
			// the setText below, which fires this watcher again, does not start a second one.
			private boolean over = true;
	        private boolean tag = false;  
	        private String tempstr = "";
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				tempstr = s.toString();
				onLength = s.length();
				// Text of 3 characters or fewer is never reformatted.
				if(onLength != onLengthOld && onLength > 3 && tag == false && over) {
	            	onLengthOld = onLength;  
	                tag = true; 
	                over = false;
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			    beforeLength = s.length();  //记录修改之前EditText的长度  
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(tag){   
					boolean isZeng = false;
                    if(onLength > beforeLength){      //判断是增加还是删减，flase为删除，true为增加
                    	isZeng = true;  
                    }  
                    else{  
                    	isZeng = false;  
                    }  
                    tag = false;    
                    String temp = "";
                    String temp1 = "";
                    // Strips every space, then adds one after the 4th, 8th, 12th and 16th digit
                    // unless that digit is the last; e.g. "12345" becomes "1234 5" while "1234"
                    // gets no trailing space.
                    for(int i = 0; i < tempstr.length(); i++){
                    		if(tempstr.toCharArray()[i] != ' '){
                    			temp1 += tempstr.toCharArray()[i];
                    		}
                    }
                    
                    boolean isKongge = false;
                    for(int i = 0; i < temp1.length(); i++){
            			temp += temp1.toCharArray()[i];
            			if((i == 3 || i == 7 || i == 11 || i == 15) && i != temp1.length() - 1){
            				temp += " ";
            			}
            		}
                    // Cursor position in the text as typed, read before setText moves it.
                    int index = et_add_card.getSelectionEnd(); 
                    // Typed lengths 5, 10, 15 and 20 are where the formatted text gains a new
                    // space, so the cursor must skip one extra place.
                    if(s.length() == 5 || s.length() == 10 || s.length() == 15 || s.length() == 20){
                    	isKongge = true;
                    }
                    
                    // Example: typing "5" after "1234" gives "12345" with the cursor at 5 and
                    // isKongge true, so the cursor lands at 6, just after "1234 5".
                    et_add_card.setText(temp);
                    if(index == s.length()){
                    	if(onLength > beforeLength){      //判断是增加还是删减，flase为删除，true为增加
                    		et_add_card.setSelection(index + (isKongge ? 1 : 0));
                        }  
                        else if(onLength < beforeLength){  
                        	et_add_card.setSelection(index - 1 >= 0 ? (index - 1) : 0);
                        }  
                        else{
                        	et_add_card.setSelection(index + (isKongge ? 1 : 0));
                        }
                    }else{
                    	// For a cursor inside the text at 5, 10, 15 or 20, an insertion moves it
                    	// one place right and a deletion one place left, stepping over the space.
                    	if(index == 5 || index == 10 || index == 15 || index == 20){
                    		if(isZeng){
                    			et_add_card.setSelection(index + 1);
                    		}else{
                    			et_add_card.setSelection(index - 1);
                    		}
                    	}else{
                    		if(onLength > beforeLength){      //判断是增加还是删减，flase为删除，true为增加
                    			et_add_card.setSelection(index + (isKongge ? 1 : 0));
                    		}  
                    		else if(onLength < beforeLength){  
                    			et_add_card.setSelection(index - 1 >= 0 ? (index - 1) : 0);
                    		}  
                    		else{
                    			et_add_card.setSelection(index);
                    		}
                    	}
                    }
                    // Reopens formatting for the next edit and records the formatted length, so a
                    // later event with this same length is not reformatted.
                    over = true;
                    onLengthOld =  temp.length(); 
                } 
			}
			
		});
		
		// At 10 or more cards the add-card entry is hidden.
		int size = SaxHandler.listitem.size();
		if(size < 10){
			re_addcard.setVisibility(View.VISIBLE);
		}else{
			re_addcard.setVisibility(View.GONE);
		}
		
		for(int i = 0; i < size; i++){
			CustomRelayout relayout = new CustomRelayout(this);
			// Update_Status later finds this row by comparing this key with equals.
			relayout.index = Utils.getMyprivateKey();
			llayout.addView(relayout);
			relayout.custom_Item = this;
			
			String pan = SaxHandler.listitem.get(i).getPan();
			String type = SaxHandler.listitem.get(i).getCardType();
			String bankname = SaxHandler.listitem.get(i).getBankName();
			
			// Keeps the first 6 and last 2 characters, e.g. "6222021234567890" shows as
			// "622202******90"; pan must be non-null and at least 6 characters long for these
			// substrings.
			relayout.show_Item_Status(pan.substring(0, 6) + "******" + pan.substring(pan.length() - 2, pan.length()),type, bankname);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		Info.currentActivity = this;
		Info.currentContext = this;
	}

	@Override
	public void onClick(View v) {
		// Each branch resolves its id by name at click time and compares it with the clicked
		// view's id.
		if(v.getId() == Utils.getResourceId(Utils.packageName,"id", "user1")){
			Intent intent = new Intent(this,UmsUser.class);
			startActivity(intent);
			finish();
		}else if(v.getId() == Utils.getResourceId(Utils.packageName,"id", "user2")){
			// The shared order list is emptied before the task starts, so it begins from an empty
			// list.
			SaxHandler.orderItemsList.clear();
			AsyncGetOrderList getOrderList = new AsyncGetOrderList(UmsInfoClass.umsLogIn.getLoginNum(),"0");
			getOrderList.execute();
		}else if(v.getId() == Utils.getResourceId(Utils.packageName,"id", "user4")){
			Intent intent = new Intent(this,UmsMore.class);
			startActivity(intent);
			finish();
		}else if(v.getId() == Utils.getResourceId(Utils.packageName,"id", "re_addcard")){
			// Opens the form with the card field always cleared; without an ID number in the
			// login, name and ID are blank and editable, otherwise they come from the login, are
			// locked and their rows hidden, leaving only the card number to type.
			et_add_card.setText("");
			if(UmsInfoClass.umsLogIn.getIdNo()==null||UmsInfoClass.umsLogIn.getIdNo().equals("")){
				et_add_shenf.setText("");
				et_add_xingm.setText("");
				et_add_shenf.setEnabled(true);
				et_add_xingm.setEnabled(true);
				re_et_add_shenf.setVisibility(View.VISIBLE);
				re_et_add_xingm.setVisibility(View.VISIBLE);
			}else{
				et_add_shenf.setText(UmsInfoClass.umsLogIn.getIdNo());
				et_add_xingm.setText(UmsInfoClass.umsLogIn.getUserName());
				et_add_shenf.setEnabled(false);
				et_add_xingm.setEnabled(false);
				re_et_add_shenf.setVisibility(View.GONE);
				re_et_add_xingm.setVisibility(View.GONE);
			}
			re_addcard.setVisibility(View.GONE);
			llayout.setVisibility(View.GONE);
			re_addcardtwo.setVisibility(View.VISIBLE);
		}else if(v.getId() == Utils.getResourceId(Utils.packageName,"id", "ig_btn_icon13")){
			re_addcard.setVisibility(View.VISIBLE);
			llayout.setVisibility(View.VISIBLE);
			re_addcardtwo.setVisibility(View.GONE);
		}else if(v.getId() == Utils.getResourceId(Utils.packageName,"id", "ig_btn_icon12")){
			String idNo=et_add_shenf.getText().toString();
			String userName=et_add_xingm.getText().toString();
			String pan=et_add_card.getText().toString().replace(" ", "");
			// Requires an ID of exactly 18 characters and a card number of at least 15 characters
			// once spaces are removed; e.g. "1234 5678 9012 3456" counts as 16 and passes.
			if(idNo.length()!=18||idNo.equals("")||pan.length()<15){
				Toast.makeText(this, "请输入有效的信息！", Toast.LENGTH_SHORT).show();
			}else{
				AsyncAddCard asyncAddCard=new AsyncAddCard(UmsInfoClass.umsLogIn.getLoginNum(),pan,userName,idNo);
				// Set before execute so the task holds this screen as its refresh callback.
				asyncAddCard.iBank_Crad=this;
				asyncAddCard.execute();
			}
		}else if(v.getId()==Utils.getResourceId(Utils.packageName,"id", "esc")){
			if(Info.mainActivities.size()>0){
				super.onBackPressed();
			}else{
				super.onBackPressed();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// While the add form is shown, Back closes it and restores the list instead of leaving the
		// screen.
		if(re_addcardtwo.getVisibility() == View.VISIBLE){
			re_addcard.setVisibility(View.VISIBLE);
			llayout.setVisibility(View.VISIBLE);
			re_addcardtwo.setVisibility(View.GONE);
		}else{
			if(Info.mainActivities.size() > 0){
				super.onBackPressed();
			}else{
				super.onBackPressed();
			}
		}
	}

	@Override
	public void Update_Status(String index) {
		// Finds the row by key and takes the card number from SaxHandler.listitem at the same
		// position, which is also stored in DialogUtil.index; an unknown key or an empty list does
		// nothing.
		if(null != llayout && llayout.getChildCount() > 0){
			int size = llayout.getChildCount();
			for(int i = 0; i < size; i++){
				CustomRelayout customRelayout = (CustomRelayout) llayout.getChildAt(i);
				if(customRelayout.index.equals(index)){
					DialogUtil.index = i;
					customRelayout.Update_Status(SaxHandler.listitem.get(i).getPan());
					break;
				}
			}
		}
	}

	@Override
	public void Update_UI() {
		llayout.setVisibility(View.VISIBLE);
		re_addcardtwo.setVisibility(View.GONE);
		
		llayout.removeAllViews();
		
		int size = SaxHandler.listitem.size();
		if(size < 10){
			re_addcard.setVisibility(View.VISIBLE);
		}else{
			re_addcard.setVisibility(View.GONE);
		}
		
		for(int i = 0; i < size; i++){
			CustomRelayout relayout = new CustomRelayout(this);
			relayout.index = Utils.getMyprivateKey();
			llayout.addView(relayout);
			relayout.custom_Item = this;
			
			String pan = SaxHandler.listitem.get(i).getPan();
			String type = SaxHandler.listitem.get(i).getCardType();
			String bankname = SaxHandler.listitem.get(i).getBankName();
			
			relayout.show_Item_Status(pan.substring(0, 6) + "******" + pan.substring(pan.length() - 2, pan.length()),type, bankname);
		}
	}
	
	@Override
	public void Delete_UI(View view) {
		llayout.removeView(view);
		if(SaxHandler.listitem.size() < 10){
			re_addcard.setVisibility(View.VISIBLE);
		}else{
			re_addcard.setVisibility(View.GONE);
		}
	}
}
