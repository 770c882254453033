/*
 * Registers a user over the network and then either closes the current screen or logs the new user
 * in. The constructor builds the XML request and encodes it. doInBackground hands the request to a
 * new TaskExecutor and polls the static UmsGlobalInfo.netResult until the HTTP task fills it. It
 * then decodes the reply and parses it with SaxHandler into a code and description. onPostExecute
 * turns that result, or its absence, into a dialog, a finish or a follow-up AsyncUserLog.
 * netResult is shared state: any non-null value ends the wait, so each exit path sets it back to
 * null.
 */
package com.lanvilio.umspay.biz;

import android.os.AsyncTask;
import android.widget.Toast;

import com.lanvilio.umspay.net.HttpTask;
import com.lanvilio.umspay.net.TaskExecutor;
import com.lanvilio.umspay.sax.SaxData;
import com.lanvilio.umspay.sax.SaxHandler;
import com.lanvilio.umspay.sax.SaxParser;
import com.lanvilio.umspay.util.Info;
import com.lanvilio.umspay.util.UmsGlobalInfo;
import com.lanvilio.umspay.util.UmsInfoClass;
import com.lanvilio.umspay.util.Utils;

/**
 * 用户注册
 * 
 */
public class AsyncUserReg extends AsyncTask<Integer, Integer, SaxData.CodeAndDesc> {
	String loginName;
	String passWord1;
	String urlcontent = "";
	String content = "";
	
	public AsyncUserReg(String loginName,String passWord,String mobileMac,String passWord1){
		this.loginName = loginName;
		this.passWord1 = passWord1;
		Info.noteflag=false;
		Utils.getCR();
		// The login name, password, MAC and IMSI pass through escapeXml so characters such as & or
		// < cannot break the document. The terminal fields from UmsGlobalInfo are inserted
		// unescaped.
		urlcontent="<?xml version=\"1.0\" encoding=\"UTF-8\" ?><umspay applicationId=\"001020\" terminalVersion=\""+
				UmsGlobalInfo.configversion+"\" terminalModel=\""+UmsGlobalInfo.terminalModel+"\" " +
				"terminalOs=\""+UmsGlobalInfo.terminalOs+"\" terminalPhysicalNo=\""+UmsGlobalInfo.terminalPhysicalNo+"\" " +
				"terminalId=\"1.0.0\"><loginName>" + 
				escapeXml(loginName)+"</loginName><passWord>"+escapeXml(passWord)+"</passWord>" +
				"<mobileMac>"+escapeXml(mobileMac)+"</mobileMac>" +
				"<imsi>"+escapeXml(UmsGlobalInfo.Imsi)+"</imsi>" +
				"</umspay>";
		try {
			// If encoding throws, content keeps its initial value and that is what doInBackground
			// sends.
			content = Utils.encode(urlcontent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the five XML special characters with entities, e.g. "a&b" becomes "a&amp;b". Null
	 * is returned as null, which the string concatenation then writes as the text "null".
	 */
	private static String escapeXml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	protected SaxData.CodeAndDesc doInBackground(Integer... params) {
		SaxData.CodeAndDesc codeAndDesc = null;
		// When Utils.flgcr is false no request is made, null is returned, and onPostExecute picks
		// its message from Info.code.
		if (Utils.flgcr) {
			/** 发送数据构造 **/
			HttpTask httpTask = Utils.getHttpTask(Info.httpURL, content);
			UmsGlobalInfo.taskExecutor = new TaskExecutor(Info.currentContext);
			UmsGlobalInfo.currentHttpTask = httpTask;
			UmsGlobalInfo.taskExecutor.execute(httpTask);
			int index = 0;
			// The wait is at most 101 sleeps of 400 ms, about 40.4 s: index counts 0 to 100 with a
			// sleep each time, and at 101 the loop breaks.
			while (UmsGlobalInfo.netResult == null) {
				// If other code clears currentHttpTask while the wait runs, the wait ends at once
				// with a null result.
				if (UmsGlobalInfo.currentHttpTask == null) {
					UmsGlobalInfo.currentHttpTask = null;
					return codeAndDesc;
				}
				if (index > 100) {
					break;
				}
				index++;
				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			if (UmsGlobalInfo.netResult == null) {
				return codeAndDesc;
			}
			if (UmsGlobalInfo.netResult != null) {
				// When decoding fails, netResult is cleared here because onPostExecute is not the
				// only place that must reset it before the next request.
				boolean dec = Utils.decode(UmsGlobalInfo.netResult);
				if (dec == false) {
					UmsGlobalInfo.netResult = null;
					return codeAndDesc;
				}
			}

			// The tag is a static field on SaxParser, so it is set immediately before every parse.
			SaxParser.parserTag = SaxData.UMS_2RES;
			SaxHandler saxHandl = (SaxHandler) SaxParser.parserxml(UmsGlobalInfo.netResult, new SaxHandler());
			// The result is also kept in UmsInfoClass.codeAndDesc, where other code can read it
			// after this task ends.
			UmsInfoClass.codeAndDesc = saxHandl.getCodeAndDesc();
			UmsGlobalInfo.netResult = null;
			codeAndDesc = UmsInfoClass.codeAndDesc;
		}

		return codeAndDesc;
	}

	@Override
	protected void onPreExecute() {
		Info.showProgressDialog();
	}

	@Override
	protected void onPostExecute(SaxData.CodeAndDesc codeAndDesc) {
		// The shared reply is cleared on every outcome so the next request's wait loop does not
		// see it.
		UmsGlobalInfo.netResult = null;
		Info.closeProgressDialog();
		// A null result means no reply, a reply that failed to decode, or no request at all. With
		// Info.code "1010", an empty Info.sign selects the "killapp" action and any other value
		// selects "returnmerchant".
		if (codeAndDesc == null) {
			if(Info.code.equals("0000")){
				Info.showDialog(Utils.getResourceId(Utils.packageName,"layout","umspay_dialog_yn"), "网络连接超时，请重试！", false, "removedialog");
			}else if(Info.code.equals("1010")){
				if(Info.sign.equals("")){
					Info.showDialog(Utils.getResourceId(Utils.packageName,"layout","umspay_dialog_yn"), "由于您过长时间未进行任何操作，为了确保您的帐号安全您无法继续相关操作。", false, "killapp");
				}else{
					Info.showDialog(Utils.getResourceId(Utils.packageName,"layout","umspay_dialog_yn"), "由于您过长时间未进行任何操作，为了确保交易安全您不能继续此次交易。",false, "returnmerchant");
				}
			}else{
				Info.showDialog(Utils.getResourceId(Utils.packageName,"layout","umspay_dialog_yn"), "未知错误！", false, "removedialog");
			}
		} else {
			if ("0000".equals(codeAndDesc.getRespCode())) {
				
				// If a login already exists, registration only closes the screen. Otherwise the
				// password is RSA-encrypted with umsPassPubKey and a login starts at once, with
				// the plain password also passed along.
				if(UmsInfoClass.umsLogIn!=null){
					//关闭当前activity
					Toast.makeText(Info.currentActivity, "注册成功...", Toast.LENGTH_LONG).show();
					Info.currentActivity.finish();
					
				}else{
					//注册后直接登录
					String mima = Utils.RsaEncode(passWord1.getBytes(),UmsGlobalInfo.umsPassPubKey.getBytes());
					AsyncUserLog asyncUserLog=new AsyncUserLog(loginName, mima ,false,passWord1);
					asyncUserLog.execute();
					Toast.makeText(Info.currentActivity, "注册成功,登录中...", Toast.LENGTH_LONG).show();
				}
			} else {
				// A non-"0000" code shows the server's own description with the "removeactivity"
				// action.
				Info.showDialog(Utils.getResourceId(Utils.packageName,"layout","umspay_dialog_yn"),codeAndDesc.getRespDesc(), false, "removeactivity");
			}
		}
	}
}
