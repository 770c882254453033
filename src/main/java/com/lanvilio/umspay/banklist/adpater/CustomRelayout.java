/*
 * Builds one row of the bound-card list: it inflates a row layout, shows a masked card number, a
 * card-type label and a bank logo, and wires an unbind button. A click on that button goes to the
 * owner through custom_Item, carrying this row's index key. The owner then calls Update_Status
 * with the card number, which stores the number and this view in DialogUtil's static fields and
 * opens a confirmation dialog. custom_Item and index are public and must be set by the creator
 * before the button is pressed.
 */
package com.lanvilio.umspay.banklist.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvilio.umspay.util.DialogUtil;
import com.lanvilio.umspay.util.Info;
import com.lanvilio.umspay.util.Utils;

public class CustomRelayout extends RelativeLayout implements View.OnClickListener{
	
	/** 卡号**/
	private TextView tv_list_one;
	/** 卡类型**/
	private TextView tv_list_two;
	/** 银行标志**/
	private ImageView image;
	/** 解绑**/
	private Button jiechu;
	/**
	 * Key that identifies this row to its owner, which finds the row by comparing keys with
	 * equals, so each row needs a distinct value.
	 */
	public String index;
	
	/**
	 * Receiver of unbind clicks; the constructor leaves it unset and onClick calls it without a
	 * check, so it must be assigned before the button can be pressed.
	 */
	public ICustom_Item custom_Item;
	
	public CustomRelayout(Context context) {
		super(context);
		setView(context);
	}
	
	/**
	 * Resources are looked up by name through Utils.getResourceId with Utils.packageName, so the
	 * layout and every id must exist under these exact names; only the re_list view is attached to
	 * this row, sized to wrap its content.
	 */
	private void setView(Context context){
		LayoutInflater inflater = LayoutInflater.from(context);
    	View view = inflater.inflate(Utils.getResourceId(Utils.packageName,"layout", "umspay_food_dollar_list_view"), null);   //载入新样式
    	tv_list_one = (TextView) view.findViewById(Utils.getResourceId(Utils.packageName,"id", "tv_list_one"));
    	tv_list_two = (TextView) view.findViewById(Utils.getResourceId(Utils.packageName,"id", "tv_list_two"));
    	
    	image = (ImageView) view.findViewById(Utils.getResourceId(Utils.packageName,"id", "image"));
    	jiechu = (Button) view.findViewById(Utils.getResourceId(Utils.packageName,"id", "jiechu"));
    	jiechu.setOnClickListener(this);
    	
    	RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(Utils.getResourceId(Utils.packageName,"id", "re_list"));
    	LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	addView(relativeLayout, params);
	}
	
	/**
	 * The card text is shown as given, so callers pass it already masked; a null cardType counts
	 * as "01", and a null bankName becomes a placeholder that matches no keyword, giving the
	 * default logo.
	 */
	public void show_Item_Status(String card, String cardType, String bankName){
		tv_list_one.setText(card);
		cardType = (cardType != null ? cardType : "01");
		bankName = (bankName != null ? bankName : "我是其他");
		
		// Code "01" gives the debit label and "02" the credit label; any other code, such as "03",
		// shows the stored-value label.
		if("01".equals(cardType)){
			tv_list_two.setText("借记卡");
		}
		else if("02".equals(cardType)){
			tv_list_two.setText("信用卡");
		}
		else{
			tv_list_two.setText("储值卡");
		}
		
        
        // The first keyword found inside bankName, tested top to bottom, picks the logo; e.g.
        // "中国建设银行" contains "建设" and gets the js logo.
        if(bankName.indexOf("东亚")!=-1){
        	image.setBackgroundResource(Utils.getResourceId(Utils.packageName,"drawable", "umspay_bj_card_list_logo_dy"));
		}else if(bankName.indexOf("光大")!=-1){
			image.setBackgroundResource(Utils.getResourceId(Utils.packageName,"drawable", "umspay_bj_card_list_logo_gd"));
		}else if(bankName.indexOf("工商")!=-1){
			image.setBackgroundResource(Utils.getResourceId(Utils.packageName,"drawable", "umspay_bj_card_list_logo_gs"));
		}else if(bankName.indexOf("恒丰")!=-1){
			image.setBackgroundResource(Utils.getResourceId(Utils.packageName,"drawable", "umspay_bj_card_list_logo_hf"));
		}else if(bankName.indexOf("花旗")!=-1){
			image.setBackgroundResource(Utils.getResourceId(Utils.packageName,"drawable", "umspay_bj_card_list_logo_hq"));
		}else if(bankName.indexOf("华夏")!=-1){
			image.setBackgroundResource(Utils.getResourceId(Utils.packageName,"drawable", "umspay_bj_card_list_logo_hx"));
		}else if(bankName.indexOf("建设")!=-1){
			image.setBackgroundResource(Utils.getResourceId(Utils.packageName,"drawable", "umspay_bj_card_list_logo_js"));
		}else if(bankName.indexOf("交通")!=-1){
			image.setBackgroundResource(Utils.getResourceId(Utils.packageName,"drawable", "umspay_bj_card_list_logo_jt"));
		}else if(bankName.indexOf("民生")!=-1){
			image.setBackgroundResource(Utils.getResourceId(Utils.packageName,"drawable", "umspay_bj_card_list_logo_ms"));
		}else if(bankName.indexOf("农业")!=-1){
			image.setBackgroundResource(Utils.getResourceId(Utils.packageName,"drawable", "umspay_bj_card_list_logo_ny"));
		}else if(bankName.indexOf("平安")!=-1){
			image.setBackgroundResource(Utils.getResourceId(Utils.packageName,"drawable", "umspay_bj_card_list_logo_pa"));
		}else if(bankName.indexOf("浦发")!=-1){
			image.setBackgroundResource(Utils.getResourceId(Utils.packageName,"drawable", "umspay_bj_card_list_logo_pf"));
		}else if(bankName.indexOf("深圳发展")!=-1){
			image.setBackgroundResource(Utils.getResourceId(Utils.packageName,"drawable", "umspay_bj_card_list_logo_sf"));
		}else if(bankName.indexOf("上海银行")!=-1){
			image.setBackgroundResource(Utils.getResourceId(Utils.packageName,"drawable", "umspay_bj_card_list_logo_sh"));
		}else if(bankName.indexOf("兴业")!=-1){
			image.setBackgroundResource(Utils.getResourceId(Utils.packageName,"drawable", "umspay_bj_card_list_logo_xy"));
		}else if(bankName.indexOf("邮政")!=-1){
			image.setBackgroundResource(Utils.getResourceId(Utils.packageName,"drawable", "umspay_bj_card_list_logo_yz"));
		}else if(bankName.indexOf("渣打")!=-1){
			image.setBackgroundResource(Utils.getResourceId(Utils.packageName,"drawable", "umspay_bj_card_list_logo_zd"));
		}else if(bankName.indexOf("中国银行")!=-1){
			image.setBackgroundResource(Utils.getResourceId(Utils.packageName,"drawable", "umspay_bj_card_list_logo_zg"));
		}else if(bankName.indexOf("招商")!=-1){
			image.setBackgroundResource(Utils.getResourceId(Utils.packageName,"drawable", "umspay_bj_card_list_logo_zs"));
		}else if(bankName.indexOf("中信")!=-1){
			image.setBackgroundResource(Utils.getResourceId(Utils.packageName,"drawable", "umspay_bj_card_list_logo_zx"));
		}else if(bankName.indexOf("广东发展")!=-1||bankName.indexOf("广发")!=-1){
			image.setBackgroundResource(Utils.getResourceId(Utils.packageName,"drawable", "umspay_bj_card_list_logo_gf"));
		}
		else{
			image.setBackgroundResource(Utils.getResourceId(Utils.packageName,"drawable", "umspay_bj_card_list_logo_default"));
		}
	}
	
	/**
	 * DialogUtil.pan and DialogUtil.view are static, so each call replaces the values left by an
	 * earlier row; the dialog asks whether to unbind the card and is tagged "CustomRelayout".
	 */
	public void Update_Status(String card){
		DialogUtil.pan = card;
		DialogUtil.view = this;
		Info.showDialog(Utils.getResourceId(Utils.packageName,"layout", "umspay_dialog_red"), "您确定解除绑定该银行卡吗？解绑后再次使用该银行卡需重新绑定。", true, "CustomRelayout");
	}

	/**
	 * Sends only the key; the owner resolves the row position and card number from it.
	 */
	@Override
	public void onClick(View view) {
		custom_Item.Update_Status(index);
	}
}
