/*
 * Sends the initialization request, stores any configuration file the server returns, and then
 * moves the payment flow on. It follows the same send, poll, decode and parse cycle as the other
 * requests, under the UMS_INIT tag. It has no Utils.flgcr check and no progress dialog. On "0000",
 * a non-empty UmsGlobalInfo.configFile is Base64-decoded, re-encrypted with 3DES, saved locally,
 * and Utils.getXml() is called. After that, an empty Info.sign opens UmsUserMode and finishes the
 * current activity. Otherwise the flow chains into AsyncCheckOrder.
 */
package com.lanvilio.umspay.biz;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Base64;

import com.lanvilio.umspay.activity.UmsUserMode;
import com.lanvilio.umspay.net.HttpTask;
import com.lanvilio.umspay.net.TaskExecutor;
import com.lanvilio.umspay.sax.SaxData;
import com.lanvilio.umspay.sax.SaxHandler;
import com.lanvilio.umspay.sax.SaxParser;
import com.lanvilio.umspay.util.Info;
import com.lanvilio.umspay.util.UmsGlobalInfo;
import com.lanvilio.umspay.util.UmsInfoClass;
import com.lanvilio.umspay.util.Utils;

public class AsyncInint extends AsyncTask<Integer, Integer, SaxData.CodeAndDesc>  {
	String urlcontent = "";
	String content = "";

	/**
	 * The request carries only the terminal attributes on the root element and no child elements.
	 */
	public AsyncInint() {
		Utils.getCR();
		urlcontent = 
				"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"+
						"<umspay applicationId=\"001010\" terminalVersion=\""+UmsGlobalInfo.configversion+"\" terminalModel=\""+UmsGlobalInfo.terminalModel+"\" terminalOs=\""+UmsGlobalInfo.terminalOs+"\" terminalPhysicalNo=\""+UmsGlobalInfo.terminalPhysicalNo+"\" terminalId=\"1.0.0\">"+
						"</umspay>";
		try {
			content = Utils.encode(urlcontent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This request is sent whatever Utils.flgcr holds.
	 */
	@Override
	protected SaxData.CodeAndDesc doInBackground(Integer... params) {

		SaxData.CodeAndDesc codeAndDesc = null;

		HttpTask task = Utils.getHttpTask(Info.httpURL, content);
		UmsGlobalInfo.taskExecutor = new TaskExecutor(
				Info.currentContext);
		UmsGlobalInfo.currentHttpTask = task;
		UmsGlobalInfo.taskExecutor.execute(task);
		// Waits 400 ms per step and gives up after 101 steps (about 40.4 s), or at once if
		// currentHttpTask becomes null.
		int i = 0;
		while (UmsGlobalInfo.netResult == null) {
			if (UmsGlobalInfo.currentHttpTask != null) {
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
			} else {
				UmsGlobalInfo.currentHttpTask = null;
				return codeAndDesc;
			}
		}

		// A timeout returns null; a reply rejected by Utils.decode is cleared before returning
		// null.
		if (UmsGlobalInfo.netResult == null) {
			return codeAndDesc;
		} else {
			if (UmsGlobalInfo.netResult != null) {
				if (!Utils.decode(UmsGlobalInfo.netResult)) {
					UmsGlobalInfo.netResult = null;
					return codeAndDesc;
				}
			}
		}
		// The tag is static state and must be set before parserxml runs.
		SaxParser.parserTag = SaxData.UMS_INIT;
		SaxHandler saxHandler = new SaxHandler();
		saxHandler = (SaxHandler) SaxParser.parserxml(
				UmsGlobalInfo.netResult, saxHandler);
		UmsInfoClass.codeAndDesc = saxHandler.getCodeAndDesc();
		UmsGlobalInfo.netResult = null;
		codeAndDesc = UmsInfoClass.codeAndDesc;
		return codeAndDesc;
	}
	@Override
	protected void onPostExecute(SaxData.CodeAndDesc result) {
		UmsGlobalInfo.netResult = null;
		// Any failure shows the timeout message with the removeactivity11 action; Info.code is not
		// consulted here.
		if (result == null) {
			Info.showDialog(
					Utils.getResourceId(Utils.packageName, "layout",
							"umspay_dialog_yn"), "网络连接超时，请重试！", false,
							"removeactivity11");
		} else {
			if ("0000".equals(result.getRespCode())) {
				// Storage and Utils.getXml() are skipped when the configuration file is empty.
				if (!UmsGlobalInfo.configFile.equals("")) {
					// 下发的配置文件经 3DES 加密后保存到本地
					byte[] tmpbt = Base64.decode((UmsGlobalInfo.configFile.getBytes()), Base64.DEFAULT);
					// new String uses the platform default charset to turn the decoded bytes back
					// into text before encryption.
					String tmpstring = new String(tmpbt);
					String tmpdes = Utils.Des3Encode(tmpstring, Utils.configkey.getBytes());
					Utils.saveLocalInfo(UmsGlobalInfo.SP_LOCAL_CONFIG, "content", tmpdes);

					Utils.getXml();
				}

				// Finishing the current activity after starting UmsUserMode keeps it off the back
				// stack. With a sign present, the order check runs with the TransId, ChrCode, sign
				// and merchantID held in Info.
				if (Info.sign.equals("")) {
					Intent intent = new Intent(Info.currentActivity, UmsUserMode.class);
					Info.currentActivity.startActivity(intent);
					Info.currentActivity.finish();
				} else {

					AsyncCheckOrder task = new AsyncCheckOrder(
							Info.TransId, Info.ChrCode, Info.sign,
							Info.merchantID);
					task.execute();
				}
			} else {
				// A non-"0000" code shows the server's response description with the same
				// removeactivity11 action.
				Info.showDialog(

						Utils.getResourceId(Utils.packageName, "layout",
								"umspay_dialog_yn"), result.getRespDesc(), false,
								"removeactivity11");
			}
		}
	}

}
