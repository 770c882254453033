/*
 * Shows a message dialog whose layout id and action key (ynac) are chosen by the caller, usually
 * through Info.showDialog. onCreate inflates the layout and sets the message. Only when ynac is
 * non-null does it pick which button group is visible, wire the buttons and label the lower one.
 * onClick then dispatches on ynac to start one of the Async tasks with values from DialogUtil,
 * UmsInfoClass or Info. Other branches report code 2222 and finish the tracked activities, or just
 * dismiss. A null ynac leaves every button unwired, which is how Info.showProgressDialog(String)
 * gets a text-only box.
 */
package com.lanvilio.umspay.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvilio.umspay.banklist.adpater.IDialog_Crad;
import com.lanvilio.umspay.biz.AsyncBoxBind;
import com.lanvilio.umspay.biz.AsyncBoxCheck;
import com.lanvilio.umspay.biz.AsyncBoxNobind;
import com.lanvilio.umspay.biz.AsyncCNobindB;
import com.lanvilio.umspay.biz.AsyncCardBin;
import com.lanvilio.umspay.biz.AsyncCbindB;
import com.lanvilio.umspay.sax.SaxHandler;

public class DialogYN extends Dialog implements View.OnClickListener{
	Context context;
	int Id;
	private Button bt_yes ;
	private Button bt_no1;   //上层左边的button
	private Button bt_no2;   //下层的button
	TextView tv_tishi;
	private String tishi = "";
	
	/**
	 * true shows the layout's shuang group and hides dan; false does the reverse.
	 */
	private boolean danshuang = true;
	
	/**
	 * Compared against fixed strings in onClick; null means no click listeners are ever set.
	 */
	private String ynac;

	public DialogYN(Context context, int theme,int id,String msg,boolean danshuang,String ynac) {
		super(context, theme);
		this.context = context;
		this.Id =id;
		this.tishi = msg;
		this.danshuang = danshuang;
		this.ynac = ynac;
	}
	protected void onCreate(Bundle savedInstanceState) { 		
		super.onCreate(savedInstanceState); 		
		setContentView(Id); 	
		
		// Views are looked up by name through Utils.getResourceId, so the layout passed as Id must
		// contain views with these names or findViewById returns null.
		tv_tishi = (TextView) this.findViewById(Utils.getResourceId(Utils.packageName,"id", "tv_tishi"));
		tv_tishi.setText(tishi);
		if(ynac!=null){
			RelativeLayout dan = (RelativeLayout) this.findViewById(Utils.getResourceId(Utils.packageName,"id", "dan"));
			RelativeLayout shuang = (RelativeLayout) this.findViewById(Utils.getResourceId(Utils.packageName,"id", "shuang"));
			if(danshuang){
				dan.setVisibility(View.GONE);
				shuang.setVisibility(View.VISIBLE);
			}else{
				dan.setVisibility(View.VISIBLE);
				shuang.setVisibility(View.GONE);				
			}
			
			bt_yes = (Button) this.findViewById(Utils.getResourceId(Utils.packageName,"id", "bt_yes"));
			bt_yes.setOnClickListener(this);
			
			bt_no1 = (Button) this.findViewById(Utils.getResourceId(Utils.packageName,"id", "bt_no1"));
			bt_no1.setOnClickListener(this);
			
			bt_no2 = (Button) this.findViewById(Utils.getResourceId(Utils.packageName,"id", "bt_no2"));
			bt_no2.setOnClickListener(this);
			
			// Only the lower button's label depends on ynac: returnmerchant and killapp get their
			// own labels, and any other key shows the confirm text.
			if(ynac.equals("returnmerchant")){
				bt_no2.setText("返回商户");
			}else if(ynac.equals("killapp")){
				bt_no2.setText("退 出");
			}else{
				bt_no2.setText("确 定");
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// IDs are resolved by name on every click; an ynac that matches no branch makes bt_yes or
		// bt_no2 do nothing, not even dismiss, while bt_no1 always dismisses.
		if(v.getId()==Utils.getResourceId(Utils.packageName, "id", "bt_yes")){
			if(ynac.equals("AsyncBoxCheck")){
				AsyncBoxBind abb = new AsyncBoxBind(DialogUtil.loginNum,DialogUtil.boxSid,DialogUtil.xingm,DialogUtil.shenf);
				abb.execute();
				this.dismiss();
			}else if(ynac.equals("CustomRelayout")){
				AsyncCNobindB anb = new AsyncCNobindB(UmsInfoClass.umsLogIn.getLoginNum(),DialogUtil.pan,DialogUtil.index,DialogUtil.view);
				// Info.currentActivity must implement IDialog_Crad here, or the cast throws
				// ClassCastException.
				anb.iDialog_Crad = (IDialog_Crad) Info.currentActivity;
				anb.execute();
				this.dismiss();
			}else if(ynac.equals("exituser")){
				// Same exit sequence as the killapp, returnmerchant and removeactivity11 branches:
				// set payResult and code 2222, call Utils.payResult, dismiss, then finish the
				// tracked activities.
				Info.payResult = "重新支付";
				Info.payCode = "2222";
				Utils.payResult();
				this.dismiss();
				killactivity();
			}else if(ynac.equals("UserdeviceRelayout")){
				AsyncBoxNobind action = new AsyncBoxNobind(UmsInfoClass.umsLogIn.getLoginNum(),UmsInfoClass.umsLogIn.getBoxSid());
				action.execute();
				this.dismiss();
			}else if(ynac.equals("MainActivity")){
				AsyncBoxCheck asy1 = new AsyncBoxCheck(UmsInfoClass.umsLogIn.getLoginNum(),"","nofinish","");
				asy1.execute();
				this.dismiss();
			}
			
		}else if(v.getId()==Utils.getResourceId(Utils.packageName, "id", "bt_no1")){
			this.dismiss();
		}else if(v.getId()==Utils.getResourceId(Utils.packageName, "id", "bt_no2")){
			if(ynac.equals("removeactivity")){
				Info.currentActivity.finish();
			}else if(ynac.equals("removedialog")){
				this.dismiss();
			}else if(ynac.equals("SwipeCardActivity")){
				
				Info.clearActivtiy();
				
				this.dismiss();
			}else if(ynac.equals("xxooxx")){
				// With fewer than 10 bound cards in SaxHandler.listitem, a swiped card already in
				// that list goes to AsyncCardBin, and otherwise AsyncCbindB binds it. At 10 or
				// more, a red dialog explains the limit, and its MainActivity key makes bt_yes
				// start AsyncBoxCheck.
				this.dismiss();
				if(SaxHandler.listitem.size()<10){
					if(Info.getCard(Info.swipedPan)){
						AsyncCardBin asy1 = new AsyncCardBin(Info.swipedPan,Info.msgExt,true);
						asy1.execute();	
					}else{
						AsyncCbindB asy = new AsyncCbindB(DialogUtil.loginNum,DialogUtil.boxSid,
								Info.swipedPan,Info.cidao);
						asy.execute();
					}
				}else{
					Info.showDialog(Utils.getResourceId(Utils.packageName,"layout", "umspay_dialog_red"), 
							"为确保您的支付安全，系统已默认帮您绑卡，目前累计绑卡数量已达上限，欲使用该卡，"+"请进入管理中心解绑其他银行卡.", true,"MainActivity");
				}
			}else if(ynac.equals("killapp")){
				Info.payResult = "重新支付";
				Info.payCode = "2222";
				Utils.payResult();
				this.dismiss();
				killactivity();
			}else if(ynac.equals("returnmerchant")){
				Info.payResult = "重新支付";
				Info.payCode = "2222";
				Utils.payResult();
				this.dismiss();
				killactivity();
			}else if(ynac.equals("removeactivity11")){
				Info.payResult = "重新支付";
				Info.payCode = "2222";
				Utils.payResult();
				this.dismiss();
				killactivity();
			}
		}
	}
	//杀掉程序
	
	public void killactivity(){
		// Finishes and empties mainActivities, then activities, then the current activity;
		// clearing after each loop stops a later call from finishing the same activities again.
		for (int i = 0; i < Info.mainActivities.size(); i++) {
			Activity acti = Info.mainActivities.get(i);
			acti.finish();
		}
		Info.mainActivities.clear();
		for (int i = 0; i < Info.activities.size(); i++) {
			Activity acti = Info.activities.get(i);
			acti.finish();
		}
		Info.activities.clear();
		Info.currentActivity.finish();
		
		
	}
	/**
	 * Used by Info.changeProgressMsg; before onCreate has run, tv_tishi is null and the call is
	 * ignored, so the constructor's message is what appears once the dialog is shown.
	 */
	public void setMessage(String tishi ){
		if(tv_tishi!=null)
			tv_tishi.setText(tishi);
	}
}
