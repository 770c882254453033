/*
 * Unbinds a box device from a user. The constructor builds the XML request with application id
 * 004060, the login number and the box sid, then encodes it. execute() shows a progress dialog,
 * sends the encoded text on a worker thread and polls the shared UmsGlobalInfo.netResult for the
 * reply, which is decoded and parsed into a code and description that is also saved in
 * UmsInfoClass.codeAndDesc. On the UI thread, a null result maps Info.code to a timeout or
 * session-expiry dialog. Code 0000 clears the box number view, hides its button and blanks the
 * logged-in user's box sid.
 */
package com.lanvilio.umspay.biz;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.lanvilio.umspay.net.HttpTask;
import com.lanvilio.umspay.net.TaskExecutor;
import com.lanvilio.umspay.sax.SaxData;
import com.lanvilio.umspay.sax.SaxHandler;
import com.lanvilio.umspay.sax.SaxParser;
import com.lanvilio.umspay.user.adpater.UmsUser;
import com.lanvilio.umspay.util.DialogUtil;
import com.lanvilio.umspay.util.Info;
import com.lanvilio.umspay.util.UmsGlobalInfo;
import com.lanvilio.umspay.util.UmsInfoClass;
import com.lanvilio.umspay.util.Utils;

/**
 * 一盒宝解绑用户信息异步任务
 * */

public class AsyncBoxNobind extends AsyncTask<Integer, Integer, SaxData.CodeAndDesc> {

	String urlcontent = "";    // 用来接收请求报文内容，用于加密处理
	String content = "";       // 用来接收加密处理后的密文
	public String loginNum;
	public String boxSid;      // sid号

	/**
	 * 构造方法
	 */
	public AsyncBoxNobind(String loginNum, String boxSid) {
		this.loginNum = loginNum;
		this.boxSid = boxSid;

		// Called before the request is built; afterwards doInBackground only sends anything when
		// Utils.flgcr is true.
		Utils.getCR();
		//004060 = 一盒宝解绑
		urlcontent = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
				+ "<umspay applicationId=\"" + "004060" + "\" terminalVersion=\""
				+ UmsGlobalInfo.configversion + "\" " + "terminalModel=\"" + UmsGlobalInfo.terminalModel + "\" terminalOs=\""
				+ UmsGlobalInfo.terminalOs + "\" terminalPhysicalNo=\"" + UmsGlobalInfo.terminalPhysicalNo + "\""+" terminalId=\""+"1.0.0\">"
				+ "<loginNum>" + loginNum + "</loginNum><boxSid>" + boxSid + "</boxSid>" + "</umspay>";

		Log.i("=======>", urlcontent);

		// If encoding throws, content stays the empty string, and that empty text is what
		// doInBackground sends.
		try {
			content = Utils.encode(urlcontent);
		} catch (Exception e) {

			e.printStackTrace();
		}

	}


	@Override
	protected SaxData.CodeAndDesc doInBackground(Integer... params) {

		// 执行异步线程中的耗时操作
		SaxData.CodeAndDesc codeAndDesc = null;
		if (Utils.flgcr) {

			// The task is published in UmsGlobalInfo.currentHttpTask so the loop below can see it
			// cleared, which it treats as a failed request and answers with null.
			HttpTask data = Utils.getHttpTask(Info.httpURL, content);
			UmsGlobalInfo.taskExecutor = new TaskExecutor(Info.currentContext);
			UmsGlobalInfo.currentHttpTask = data;
			UmsGlobalInfo.taskExecutor.execute(data);

			int i = 0;

			// Polls every 400 ms while i runs from 0 to 100 with one sleep each, so the wait gives
			// up after 101 sleeps (about 40.4 seconds) and falls through to the null check below.
			while (UmsGlobalInfo.netResult == null) {
				if (UmsGlobalInfo.currentHttpTask == null) {

					UmsGlobalInfo.currentHttpTask = null;

					return codeAndDesc;
				} else {
					if (i > 100) {
						break;
					} else {
						i++;
						try {
							Thread.sleep(400);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

				}
			}

			if (UmsGlobalInfo.netResult == null) {

				return codeAndDesc;

			}

			if (UmsGlobalInfo.netResult != null) {
				// A failed decode discards the reply so the next task's polling loop cannot pick
				// it up, and null is returned.
				if (!Utils.decode(UmsGlobalInfo.netResult)) {
					UmsGlobalInfo.netResult = null;
					return codeAndDesc;
				}
			}
			// parserTag is a static switch read by the parser, so it must be set before parserxml
			// on every call.
			SaxParser.parserTag = SaxData.UMS_2RES;
			SaxHandler saxHandler = (SaxHandler) SaxParser.parserxml(UmsGlobalInfo.netResult,
					new SaxHandler());
			UmsInfoClass.codeAndDesc = saxHandler.getCodeAndDesc();
			// Cleared after parsing so a later request starts its wait with an empty slot.
			UmsGlobalInfo.netResult = null;
			return UmsInfoClass.codeAndDesc;

		} else {

			return codeAndDesc;
		}

	}

	@Override
	protected void onPreExecute() {

		// 异步线程执行耗时操作前的UI准备
		Info.showProgressDialog();

	}

	@Override
	protected void onPostExecute(SaxData.CodeAndDesc result) {
		// Cleared again so that a reply arriving after the wait gave up does not leak into the
		// next request.
		UmsGlobalInfo.netResult = null;
		Info.closeProgressDialog();

		// A null result means there was no usable reply, and Info.code picks the message. 0000
		// shows a network timeout, and 1010 a session timeout that kills the app when Info.sign is
		// empty or returns to the merchant otherwise. Any other code shows an unknown error.
		if (result == null) {
			// 异步线程的耗时操作完毕后将返回值传给onPostExecute()，在这里执行UI
			// 进行网络连接失败提醒
			if (Info.code.equals("0000")) {
				Info.showDialog(Utils.getResourceId(Utils.packageName, "layout",
						"umspay_dialog_yn"), "网络连接超时，请重试！",
						false, "removedialog");
			}
			else if (Info.code.equals("1010")) {
				if (Info.sign.equals("")) {
					Info.showDialog(Utils.getResourceId(Utils.packageName, "layout",
										"umspay_dialog_yn"), "由于您过长时间未进行任何操作，为了确保您的帐号安全您无法继续相关操作。",
										false, "killapp");
				} else {
					Info.showDialog(Utils.getResourceId(Utils.packageName, "layout",
										"umspay_dialog_yn"), "由于您过长时间未进行任何操作，为了确保交易安全您不能继续此次交易。",
										false, "returnmerchant");
				}

			} else {
				Info.showDialog(Utils.getResourceId(Utils.packageName, "layout",
						"umspay_dialog_yn"), "未知错误！", false,
						"removedialog");

			}

		} else {

			// Only 0000 counts as success; any other code shows the server's description.
			if ("0000".equals(result.getRespCode())) {

				Info.showDialog(Utils.getResourceId(Utils.packageName, "layout",
										"umspay_dialog_yn"),
											 "一盒宝解绑成功！", false,
											"removedialog");

						// Clears the displayed box number and hides its button, then blanks the
						// stored sid and calls UmsUser.HideDevice.
						DialogUtil.tv_number.setText("");
						DialogUtil.button.setVisibility(View.GONE);
						// 一盒宝解绑成功，清空boxSid
						UmsInfoClass.umsLogIn.setBoxSid("");
						UmsUser.HideDevice();


			} else {
				Info.showDialog(Utils.getResourceId(Utils.packageName, "layout",
						"umspay_dialog_yn"), result.getRespDesc(), false,
						"removedialog");

			}

		}

	}

}
