/*
 * Logs a user in and, on success, stores the login name and optionally an encoded password, then
 * moves to the next screen. The constructor builds and encodes the login XML and keeps what
 * onPostExecute needs later. doInBackground sends the payload through a TaskExecutor, polls the
 * shared UmsGlobalInfo.netResult, and parses the reply into both a CodeAndDesc and a login record
 * in UmsInfoClass. onPostExecute shows errors in a dialog, or saves credentials and navigates
 * according to Info.station and the optional IGlo callback.
 */
package com.lanvilio.umspay.biz;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lanvilio.umspay.net.HttpTask;
import com.lanvilio.umspay.net.TaskExecutor;
import com.lanvilio.umspay.sax.SaxData;
import com.lanvilio.umspay.sax.SaxData.CodeAndDesc;
import com.lanvilio.umspay.sax.SaxHandler;
import com.lanvilio.umspay.sax.SaxParser;
import com.lanvilio.umspay.user.adpater.UmsUser;
import com.lanvilio.umspay.util.IGlo;
import com.lanvilio.umspay.util.Info;
import com.lanvilio.umspay.util.UmsGlobalInfo;
import com.lanvilio.umspay.util.UmsInfoClass;
import com.lanvilio.umspay.util.Utils;

public class AsyncUserLog extends AsyncTask<Integer, Integer, CodeAndDesc> {
	String urlcontent="";
	String content="";
	/**
	 * remember, passWord1 and loginName are used only after a successful response, to decide what
	 * is written to the "uu_and_mm" preferences.
	 */
	boolean remember;
	private String passWord1;
	private String loginName;
	/**
	 * Optional callback. When set, and Info.station is not "one", it replaces closing the current
	 * activity after login.
	 */
	public IGlo glo;
	
	public AsyncUserLog(String loginName,String passWord,boolean remember,String passWord1) {
		this.remember=remember;
		this.passWord1=passWord1;
		this.loginName=loginName;
		Utils.getCR();
		urlcontent = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
				"<umspay applicationId=\"001030\" terminalVersion=\"" + UmsGlobalInfo.configversion
				+ "\" terminalModel=\"" + UmsGlobalInfo.terminalModel
				+ "\" terminalOs=\"" + UmsGlobalInfo.terminalOs
				+ "\" terminalPhysicalNo=\"" + UmsGlobalInfo.terminalPhysicalNo
				+ "\" terminalId=\"1.0.0\">"
				+ "<loginName>" + TextUtils.htmlEncode(loginName) + "</loginName>"
				+ "<passWord>" + passWord+ "</passWord>"
				+"<imsi>" + UmsGlobalInfo.Imsi + "</imsi>"
				+ "</umspay>";
		// If encoding throws, content keeps its initial empty value.
		try {
			content=Utils.encode(urlcontent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected CodeAndDesc doInBackground(Integer... params) {
        CodeAndDesc codeAndDesc = null;
		// Nothing is sent when Utils.flgcr is false, and the null result leads to an error dialog.
		if(Utils.flgcr){
		HttpTask task=Utils.getHttpTask(Info.httpURL,content);
		UmsGlobalInfo.taskExecutor = new TaskExecutor(Info.currentContext);
		UmsGlobalInfo.currentHttpTask = task;
		UmsGlobalInfo.taskExecutor.execute(task);
		int i=0;
		// Polls the shared netResult every 400 ms for at most 101 sleeps, about 40.4 seconds. It
		// stops early with null if currentHttpTask is cleared.
		while (UmsGlobalInfo.netResult==null) {
			if(UmsGlobalInfo.currentHttpTask==null){
				UmsGlobalInfo.currentHttpTask = null;
				return codeAndDesc;
			}
			if(i>100){
				break;
			}else{
				i++;
			}
			try {
				Thread.sleep(400);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if(UmsGlobalInfo.netResult == null){
			return codeAndDesc;
		}else{
			if(UmsGlobalInfo.netResult!=null){
				// An undecodable response is cleared from the shared slot and the task returns
				// null.
				boolean flg=Utils.decode(UmsGlobalInfo.netResult);
				if(!flg){
					UmsGlobalInfo.netResult = null;
					return codeAndDesc;
				}
			}
		}
		// The UMS_LOGIN tag makes one parse fill both the code/description pair and the login
		// record. Both are copied into UmsInfoClass before netResult is cleared.
		SaxParser.parserTag = SaxData.UMS_LOGIN;
		SaxHandler handl = (SaxHandler) SaxParser.parserxml(UmsGlobalInfo.netResult, new SaxHandler());
		UmsInfoClass.codeAndDesc = handl.getCodeAndDesc();
		UmsInfoClass.umsLogIn = handl.getUmsLogIn();
		UmsGlobalInfo.netResult = null;
		codeAndDesc = UmsInfoClass.codeAndDesc;
		}
        return codeAndDesc;
    }
    
    protected void onPostExecute(CodeAndDesc result) {
    	UmsGlobalInfo.netResult = null;
    	Info.closeProgressDialog();
    	// Without a result the message comes from Info.code: a timeout for "0000", a forced exit
    	// or a return to the merchant for "1010", and otherwise an unknown error.
    	if(result==null){
			if(Info.code.equals("0000")){
    		Info.showDialog(Utils.getResourceId(Utils.packageName, "layout", "umspay_dialog_yn"),
					"网络连接超时，请重试！", false, "removedialog");
			}else if(Info.code.equals("1010")){
				if(Info.sign.equals("")){
					Info.showDialog(Utils.getResourceId(Utils.packageName, "layout", "umspay_dialog_yn"),
			   				"由于您过长时间未进行任何操作，为了确保您的帐号安全您无法继续相关操作。", false, "killapp");
				}else{
					Info.showDialog(Utils.getResourceId(Utils.packageName, "layout", "umspay_dialog_yn"),
			    			"由于您过长时间未进行任何操作，为了确保交易安全您不能继续此次交易。", false, "returnmerchant");
				}
				
			} else {
				Info.showDialog(Utils.getResourceId(Utils.packageName, "layout", "umspay_dialog_yn"),
    					"未知错误！", false, "removedialog");
			}
		}else{
			if(result.getRespCode().equals("0000")){
				// Info.loggedIn is set only on response code "0000". A failed login leaves it
				// unchanged.
				Info.loggedIn = true;
				SharedPreferences settings = Info.currentContext.getSharedPreferences("uu_and_mm", Activity.MODE_PRIVATE);
		    	SharedPreferences.Editor editor = settings.edit();
		    	editor.putString("uu", loginName);
		    	// When remember is false, "mm" is overwritten with an empty string, so an earlier
		    	// saved password does not survive this login.
		    	if(remember){
		    		String mima = Utils.Des3Encode(passWord1,
		    				"012345678901234567891234".getBytes());
		    		editor.putString("mm", mima);
		    	}else{
		    		editor.putString("mm", "");
		    	}
		    	editor.commit();
		    	// "one".equals tolerates a null Info.station. In that case either glo is notified
		    	// or, with no callback, the current activity just finishes.
		    	if("one".equals(Info.station)){
		    		Intent intent = new Intent(Info.currentActivity,
							UmsUser.class);
					// The current activity is finished after UmsUser is started, so pressing back
					// does not return to the login screen.
					Info.currentActivity
							.startActivity(intent);
    				Info.currentActivity.finish();
		    	}else if(glo !=null){
    				glo.ChangeUI();
		    	}else{
		    		Info.currentActivity.finish();
		    	}
			}else{
				Info.showDialog(Utils.getResourceId(Utils.packageName, "layout", "umspay_dialog_yn"),
						result.getRespDesc(), false, "removedialog");
			}
				
		}
		
    }
	
	protected void onPreExecute() {
		Info.showProgressDialog();
    }
}
