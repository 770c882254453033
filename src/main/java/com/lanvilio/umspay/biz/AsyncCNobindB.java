/*
 * Unbinds a bank card from a user and drops it from the shown list. The constructor builds and
 * encodes the request with application id 004040, the login number and the card number, and
 * remembers the list index and row view. doInBackground sends the encoded text, polls the shared
 * UmsGlobalInfo.netResult, and decodes and parses the reply into a code and description. On
 * success, onPostExecute removes entry index from SaxHandler.listitem and passes the row view to
 * iDialog_Crad.Delete_UI; otherwise it shows a timeout, session or server message.
 */
package com.lanvilio.umspay.biz;

import android.os.AsyncTask;
import android.view.View;

import com.lanvilio.umspay.banklist.adpater.IDialog_Crad;
import com.lanvilio.umspay.net.HttpTask;
import com.lanvilio.umspay.net.TaskExecutor;
import com.lanvilio.umspay.sax.SaxData;
import com.lanvilio.umspay.sax.SaxHandler;
import com.lanvilio.umspay.sax.SaxParser;
import com.lanvilio.umspay.util.Info;
import com.lanvilio.umspay.util.UmsGlobalInfo;
import com.lanvilio.umspay.util.UmsInfoClass;
import com.lanvilio.umspay.util.Utils;

public class AsyncCNobindB extends AsyncTask<Integer, Integer, SaxData.CodeAndDesc> {

	private String urlcontent = "";    // 用来接收请求报文内容，用于加密处理
	private String content = "";       // 用来接收加密处理后的密文
	private View view;
	/**
	 * Position of the card in SaxHandler.listitem, removed on success; it must still match that
	 * list when the reply arrives.
	 */
	private int index;
	/**
	 * Must be assigned by the caller before execute, since a 0000 reply calls Delete_UI on it.
	 */
	public IDialog_Crad iDialog_Crad;

	/**
	 * AsyncCNobindB的构造方法
	 * 
	 * @param loginNum   登录号(明文)
	 * @param pan        要解绑的卡号(明文)
	 * */
	public AsyncCNobindB(String loginNum, String pan, int index, View view) {
		this.index=index;
		this.view = view;
		// Utils.flgcr, read in doInBackground, decides after this call whether the request is sent
		// at all.
		Utils.getCR();
		//004040 = 用户绑定的卡解绑
		urlcontent = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
				+ "<umspay applicationId=\"" + "004040" + "\" terminalVersion=\""
				+ UmsGlobalInfo.configversion + "\" " + "terminalModel=\"" + UmsGlobalInfo.terminalModel + "\" terminalOs=\""
				+ UmsGlobalInfo.terminalOs + "\" terminalPhysicalNo=\"" + UmsGlobalInfo.terminalPhysicalNo + "\" " + "terminalId=\""+"1.0.0\">"
				+ "<loginNum>" + loginNum + "</loginNum><pan>" + pan + "</pan>"
				+ "</umspay>";

		// On an encoding exception content stays empty, and the empty text is still sent.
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

			HttpTask data = Utils.getHttpTask(Info.httpURL, content);
			UmsGlobalInfo.taskExecutor = new TaskExecutor(Info.currentContext);
			// Published globally; if currentHttpTask is cleared while waiting, the loop below
			// returns null at once.
			UmsGlobalInfo.currentHttpTask = data;
			UmsGlobalInfo.taskExecutor.execute(data);

			int i = 0;

			// With a 400 ms sleep per pass and the count stopping above 100, the wait ends after
			// 101 sleeps, roughly 40.4 seconds.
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
				// Undecodable replies are dropped and the slot cleared so the next request cannot
				// read them.
				if (!Utils.decode(UmsGlobalInfo.netResult)) {
					UmsGlobalInfo.netResult = null;
					return codeAndDesc;
				}
			}
			// The static parser tag selects how the reply is read and must be set before parsing.
			SaxParser.parserTag = SaxData.UMS_2RES;
			SaxHandler saxHandler = (SaxHandler) SaxParser.parserxml(UmsGlobalInfo.netResult,
					new SaxHandler());
			UmsInfoClass.codeAndDesc = saxHandler.getCodeAndDesc();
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
		// Clears any reply that arrived after the wait ended, so it cannot be taken as the answer
		// to a later request.
		UmsGlobalInfo.netResult = null;
		Info.closeProgressDialog();

		// Info.code chooses the dialog. 0000 means the network timed out, and 1010 a session
		// timeout that ends in app exit when Info.sign is empty or returns to the merchant
		// otherwise. Anything else is an unknown error.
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

			if (result.getRespCode().equals("0000")) {
				// Removing the entry by index before Delete_UI keeps the list data and the row on
				// screen in step.
				SaxHandler.listitem.remove(index);
				iDialog_Crad.Delete_UI(view);

			} else {
				Info.showDialog(Utils.getResourceId(Utils.packageName, "layout",
						"umspay_dialog_yn"), result.getRespDesc(), false,
						"removedialog");

			}

		}

	}

}
