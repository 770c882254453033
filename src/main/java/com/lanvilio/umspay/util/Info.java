/*
 * Process-wide static state for the payment flow: the context and activity that dialogs attach to,
 * the server address, the result text and code returned to the merchant, swiped-card fields and
 * the activity lists finished on exit. The dialog helpers create MyDialog or DialogYN on
 * currentContext, so it must be set before any show call. closeProgressDialog dismisses whichever
 * progress dialogs have been created.
 */
package com.lanvilio.umspay.util;

import android.app.Activity;
import android.content.Context;
import android.view.Window;

import com.lanvilio.umspay.sax.SaxHandler;

import java.util.ArrayList;

public class Info {

	//进度框
	public static MyDialog proDialog;
	public static DialogYN proMsgDialog;
	//弹出框
	public static DialogYN dialogYN;
	//当前context
	public static Context currentContext;
	public static Activity currentActivity;
	public static Activity merchantActivity;
	
	public static int pluginSerialNo = -1; 
	
	//请求地址
	public static String httpURL = "https://203.0.113.10:8602/umspaysh/umsServer";
	/*
	 * 返回给商户的反馈代码
	 */
	public static String payResult = "支付成功";
	/**
	 * Defaults to success; DialogYN's exit branches overwrite these with 重新支付 and 2222 before
	 * calling Utils.payResult.
	 */
	public static String payCode = "0000";
	
	//通知前一个页面是否执行绑定或解绑
	public static String station = "one";
	
	//登陆标记
	public static boolean loggedIn = false;
	//查看消费记录需要消息回传
	public static boolean noteflag = false;
	//键盘改变标记
	public static boolean jianpanps = true;
	//卡片条目下标
	public static String pageNum="1";
	public static int index = 0;
	//机器编号
	public static String udid = "";
	public static String msgExt = "";
	public static String bankcard = "";
	public static String bankphone = "";
	public static String zhucephone="";

	
	//reserve的签名域
	public static String sign = "";
	//支付成功返回码
	public static String code = "0000";
	//补充域
	public static String ChrCode = "";
	//流水号
	public static String TransId = "";
	
	public static String merchantID = "";
	
	//记录商户页面
	public static ArrayList<Activity> activities = new ArrayList<Activity>();
	/**
	 * DialogYN.killactivity finishes and clears this list before the activities list.
	 */
	public static ArrayList<Activity> mainActivities = new ArrayList<Activity>();
	
	public static String maskedPanLastTwo = "";
	//储存读取到的卡片信息
	public static String swipedPan = "";
	
	//缓存绑定失败之前的卡片信息
	public static String maskedPan = "";
	
	public static String cidao = "";
	
	//记录字体大小
	public static int TEXTSIZE = 20;
	public static boolean bigOrSmallTag = false;
	
	//进度框
	public static void showProgressDialog(){
		// Each call assigns a new dialog, so closeProgressDialog reaches only the one from the
		// most recent call.
		proDialog = new MyDialog(currentContext,Utils.getResourceId(Utils.packageName,"style", "umspay_mydialog"),Utils.getResourceId(Utils.packageName,"layout", "umspay_dialog"));
		proDialog.setCanceledOnTouchOutside(false);
		proDialog.setCancelable(false);
		proDialog.show();
	}
	public static void showProgressDialog(String msg){
		// Passing null as ynac makes DialogYN skip button setup, so this dialog only shows text,
		// updated through changeProgressMsg.
		proMsgDialog = new DialogYN(currentContext,Utils.getResourceId(Utils.packageName,"style", "umspay_mydialog"),
				Utils.getResourceId(Utils.packageName,"layout", "umspay_dialog_pg"),msg,false,null);
		proMsgDialog.setCanceledOnTouchOutside(false);
		proMsgDialog.setCancelable(false);
		proMsgDialog.show();
	}
	public static void changeProgressMsg(String msg){
		if(proMsgDialog!=null)
			proMsgDialog.setMessage(msg);
	}
	public static void closeProgressDialog(){
		if(proDialog!=null)
			proDialog.dismiss();
		if(proMsgDialog!=null)
			proMsgDialog.dismiss();
	}
	
	
	//显示
	public static void showDialog(int id,String message,boolean danshuang,String ynac){
		dialogYN= new DialogYN(currentContext,Utils.getResourceId(Utils.packageName,"style", "umspay_mydialog"),id,message,danshuang,ynac);
		dialogYN.setCanceledOnTouchOutside(false);
		dialogYN.setCancelable(false);
		
		// Only the umspay_dialog_red layout gets the umspay_mystyle window animation; other
		// layouts keep the theme's default.
		if(id==Utils.getResourceId(Utils.packageName,"layout","umspay_dialog_red")){
			Window window=dialogYN.getWindow();
			window.setWindowAnimations(Utils.getResourceId(Utils.packageName,"style", "umspay_mystyle")); //添加动画
		}
		
		dialogYN.show();
	}

	
	/*
	 * 通过信息获得需要显示的卡的类型名字
	 */
	public static String getCardName(String cardType ){
		// Codes 01, 02 and 03 map to names; any other code returns an empty string, and a null
		// cardType throws NullPointerException.
		String name = "";
		if(cardType.equals("01")){
			name = "借记卡";
		}else if(cardType.equals("02")){
			name = "信用卡";
		}else if(cardType.equals("03")){
			name = "储值卡";
		}
		return name;
	}
	

	
		//判断绑卡信息中卡片信息是否有所点击的支付卡
		public static boolean getCard(String cardNo){
			// Compares cardNo with each bound card's first six plus last four digits. For example,
			// pan 6222001234567890 becomes 6222007890, so cardNo must already be in that
			// ten-character form. A stored pan shorter than six characters makes substring throw.
			boolean tag = false;
			for(int i=0;i<SaxHandler.listitem.size();i++){
				String pan = SaxHandler.listitem.get(i).getPan();
				String firstSix = pan.substring(0, 6);
				String lastFour = pan.substring(pan.length()-4, pan.length());
				String shortPan = firstSix+lastFour;
				
				if(cardNo.equals(shortPan)){
					tag = true;
					break;
				}
			}
			return tag;
		}
		/**
		 * Only the activities list is finished and emptied; mainActivities is left as is.
		 */
		public static void clearActivtiy(){
			// Called from DialogYN's SwipeCardActivity branch before that dialog is dismissed.
			for(int i=0;i<Info.activities.size();i++){
				Activity activity=Info.activities.get(i);
				activity.finish();
			}
			Info.activities.clear();
		}
}
