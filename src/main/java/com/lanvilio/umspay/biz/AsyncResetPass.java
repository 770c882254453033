/*
 * Sends a password-reset request and reports the outcome in a dialog. The constructor builds the
 * request XML and encodes it. onPreExecute shows a progress dialog. doInBackground hands the
 * payload to a TaskExecutor and polls the static UmsGlobalInfo.netResult until a response arrives,
 * then decodes it and parses it into a CodeAndDesc. onPostExecute closes the progress dialog and
 * picks a message and action from the result, or from Info.code when there is no result.
 */
package com.lanvilio.umspay.biz;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.lanvilio.umspay.net.HttpTask;
import com.lanvilio.umspay.net.TaskExecutor;
import com.lanvilio.umspay.sax.SaxData;
import com.lanvilio.umspay.sax.SaxData.CodeAndDesc;
import com.lanvilio.umspay.sax.SaxHandler;
import com.lanvilio.umspay.sax.SaxParser;
import com.lanvilio.umspay.util.Info;
import com.lanvilio.umspay.util.UmsGlobalInfo;
import com.lanvilio.umspay.util.UmsInfoClass;
import com.lanvilio.umspay.util.Utils;

public class AsyncResetPass extends AsyncTask<Integer, Integer, CodeAndDesc> {
	
	/**
	 * Holds the plain request XML; content holds the Utils.encode form of it, which is what gets
	 * sent.
	 */
	String urlcontent="";
	String content="";

	public AsyncResetPass(String newPassWord, String mobileNumber, String tagType, String tagValue) {
		Utils.getCR();
		// The caller's values are concatenated without escaping, so they are expected to contain
		// no XML special characters.
		urlcontent="<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
		           "<umspay applicationId=\"003010\" terminalVersion=\"" + UmsGlobalInfo.configversion
		           + "\" terminalModel=\"" + UmsGlobalInfo.terminalModel
		           + "\" terminalOs=\"" + UmsGlobalInfo.terminalOs
		           + "\" terminalPhysicalNo=\"" + UmsGlobalInfo.terminalPhysicalNo
		           + "\" terminalId=\"1.0.0\">"
				   + "<newPassWord>" + newPassWord + "</newPassWord>"
					+ "<mobileNumber>" + mobileNumber + "</mobileNumber>"
					+ "<tagType>" + tagType + "</tagType>"
					+ "<tagValue>" + tagValue + "</tagValue>"
					+ "</umspay>";
		// If encoding throws, the stack trace is printed and content keeps its initial empty
		// value.
		try {
			content=Utils.encode(urlcontent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected CodeAndDesc doInBackground(Integer... params) {
        CodeAndDesc codeAndDesc = null;
		// When Utils.flgcr is false nothing is sent and null is returned, which onPostExecute
		// handles like a failed request.
		if(Utils.flgcr){
		HttpTask task=Utils.getHttpTask(Info.httpURL,content);
		// The task and executor go into static UmsGlobalInfo fields that the other request tasks
		// also use, so overlapping tasks would overwrite each other's response slot.
		UmsGlobalInfo.taskExecutor = new TaskExecutor(Info.currentContext);
		UmsGlobalInfo.currentHttpTask = task;
		UmsGlobalInfo.taskExecutor.execute(task);
		int i=0;
		// Polls every 400 ms. i runs from 0 to 100 with a sleep after each increment, so the loop
		// gives up after 101 sleeps, about 40.4 seconds. If currentHttpTask becomes null in the
		// meantime, it returns null at once.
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
				// A response that Utils.decode rejects is discarded, so the next task starts with
				// an empty slot.
				boolean flg=Utils.decode(UmsGlobalInfo.netResult);
				if(!flg){
					UmsGlobalInfo.netResult = null;
					return codeAndDesc;
				}
			}
		}
		// SaxParser reads this static tag during parsing, so it must be set before parserxml is
		// called.
		SaxParser.parserTag = SaxData.UMS_2RES;
		SaxHandler saxHandler = (SaxHandler) SaxParser.parserxml(UmsGlobalInfo.netResult, new SaxHandler());
		UmsInfoClass.codeAndDesc = saxHandler.getCodeAndDesc();
		// Clearing netResult lets the next request's polling loop wait for its own response
		// instead of reusing this one.
		UmsGlobalInfo.netResult = null;
		codeAndDesc = UmsInfoClass.codeAndDesc;
		}
        return codeAndDesc;
    }
    
    protected void onPostExecute(CodeAndDesc result) {
    	UmsGlobalInfo.netResult = null;
    	Info.closeProgressDialog();
    	// A null result covers skipped, timed-out, cancelled and undecodable requests. The message
    	// then depends on Info.code, not on a server reply.
    	if(result==null){
			if(Info.code.equals("0000")){
    		Info.showDialog(Utils.getResourceId(Utils.packageName, "layout", "umspay_dialog_yn"),
					"网络连接超时，请重试！", false, "removedialog");
			}else if(Info.code.equals("1010")){
				// For code "1010" the dialog action is "killapp" when Info.sign is empty, and
				// "returnmerchant" otherwise.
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
				// On success the stored "mm" entry in the "uu_and_mm" preferences is blanked. The
				// dialog then uses action "removeactivity" rather than "removedialog".
				SharedPreferences settings = Info.currentContext.getSharedPreferences("uu_and_mm", Activity.MODE_PRIVATE);
		    	SharedPreferences.Editor editor = settings.edit();
		    	editor.putString("mm", "");
		    	editor.commit();
				Info.showDialog(Utils.getResourceId(Utils.packageName, "layout", "umspay_dialog_yn"),
						result.getRespDesc(), false, "removeactivity");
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
