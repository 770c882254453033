/*
 * Requests one page of the user's order list and, when the server answers "0000", opens
 * UmsOrderListActivity. The constructor builds and encodes the XML request. doInBackground starts
 * an HttpTask on a fresh TaskExecutor, polls UmsGlobalInfo.netResult, decodes the reply and parses
 * it under the UMS_ORDERLIST tag. It stores the response code and the order size in UmsInfoClass.
 * onPostExecute closes the progress dialog shown by onPreExecute and either navigates or shows an
 * error dialog. Results travel through static fields rather than the task's own state.
 */
package com.lanvilio.umspay.biz;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.lanvilio.umspay.net.HttpTask;
import com.lanvilio.umspay.net.TaskExecutor;
import com.lanvilio.umspay.order.adpater.UmsOrderListActivity;
import com.lanvilio.umspay.sax.SaxData;
import com.lanvilio.umspay.sax.SaxHandler;
import com.lanvilio.umspay.sax.SaxParser;
import com.lanvilio.umspay.util.Info;
import com.lanvilio.umspay.util.UmsGlobalInfo;
import com.lanvilio.umspay.util.UmsInfoClass;
import com.lanvilio.umspay.util.Utils;

public class AsyncGetOrderList extends AsyncTask<Integer, Integer, SaxData.CodeAndDesc> {
	String urlcontent = "";
	String content = "";

	/**
	 * Page size is always 10; usr and pageNum are placed into the XML as given.
	 */
	public AsyncGetOrderList(String usr, String pageNum) {
		Utils.getCR();
		urlcontent = 
				"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"+
				"<umspay applicationId=\"003030\" terminalVersion=\""+UmsGlobalInfo.configversion+"\" terminalModel=\""+UmsGlobalInfo.terminalModel+"\" terminalOs=\""+UmsGlobalInfo.terminalOs+"\" terminalPhysicalNo=\""+UmsGlobalInfo.terminalPhysicalNo+"\" terminalId=\"1.0.0\">"+
				"<loginNum>"+usr+"</loginNum>"+
				"<pageSize>10</pageSize>"+
				"<pageNum>"+pageNum+"</pageNum>"+
				"</umspay>";
		Log.i("=======>",urlcontent);
		try {
			// On an encoding exception only the stack trace is printed; content keeps its initial
			// value.
			content = Utils.encode(urlcontent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected SaxData.CodeAndDesc doInBackground(Integer... params) {
		SaxData.CodeAndDesc codeAndDesc = null;
		// Without Utils.flgcr nothing is sent and null is returned, which onPostExecute treats as
		// a failure.
		if (Utils.flgcr) {

			HttpTask task = Utils.getHttpTask(Info.httpURL, content);
			UmsGlobalInfo.taskExecutor = new TaskExecutor(
					Info.currentContext);
			UmsGlobalInfo.currentHttpTask = task;
			UmsGlobalInfo.taskExecutor.execute(task);
			// Waits in 400 ms steps; the break comes after 101 sleeps (about 40.4 s). A null
			// currentHttpTask ends the wait early with null.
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

			// Either the poll timed out or the decode check failed; both return null, and the
			// failed reply is cleared first.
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
			// The static parser tag must be set before parsing because SaxParser is shared by
			// every request type.
			SaxParser.parserTag = SaxData.UMS_ORDERLIST;
			SaxHandler saxHandler = new SaxHandler();
			saxHandler = (SaxHandler) SaxParser.parserxml(
					UmsGlobalInfo.netResult, saxHandler);
			UmsInfoClass.codeAndDesc = saxHandler.getCodeAndDesc();
			// Unlike AsyncGetMoreOrder, this also records the handler's order size in
			// UmsInfoClass.umsOrderSize.
			UmsInfoClass.umsOrderSize = saxHandler.getUmsOrderSize();
			// Clearing the slot keeps the next request's polling loop from picking up this reply.
			UmsGlobalInfo.netResult = null;
			codeAndDesc = UmsInfoClass.codeAndDesc;
		} else {
			return codeAndDesc;
		}
		return codeAndDesc;
	}

	@Override
	protected void onPostExecute(SaxData.CodeAndDesc result) {
		UmsGlobalInfo.netResult = null;
		Info.closeProgressDialog();

		// On null, the global Info.code picks the message: "0000" gives timeout, "1010" gives
		// session expiry, and anything else gives an unknown error.
		if (result == null) {
			if (Info.code.equals("0000")) {
				Info.showDialog(

						Utils.getResourceId(Utils.packageName, "layout",
								"umspay_dialog_yn"), "网络连接超时，请重试！",
								false, "removedialog");

			} else if (Info.code.equals("1010")) {
				// Session expiry closes the app when Info.sign is empty, otherwise it returns to
				// the merchant.
				if (Info.sign.equals("")) {
					Info.showDialog(

							Utils.getResourceId(Utils.packageName, "layout",
									"umspay_dialog_yn"),
							"由于您过长时间未进行任何操作，为了确保您的帐号安全您无法继续相关操作。",
							false, "killapp");

				} else {
					Info.showDialog(

							Utils.getResourceId(Utils.packageName, "layout",
									"umspay_dialog_yn"),
							"由于您过长时间未进行任何操作，为了确保交易安全您不能继续此次交易。",
							false, "returnmerchant");
				}
			} else {
				Info.showDialog(

						Utils.getResourceId(Utils.packageName, "layout",
								"umspay_dialog_yn"), "未知错误！", false,
								"removedialog");

			}
		} else {

			//判断返回码
			if (result.getRespCode().equals("0000")) {

				//转入订单列表界面
				Intent intent = new Intent(Info.currentActivity, UmsOrderListActivity.class);
				// The current activity is not finished, so the list opens on top of it.
				Info.currentActivity.startActivity(intent);

			} else {
				// For a non-"0000" code the server's response description is shown.
				Info.showDialog(

						Utils.getResourceId(Utils.packageName, "layout",
								"umspay_dialog_yn"), result.getRespDesc(),
								false, "removedialog");
			}
		}
	}

	@Override
	protected void onPreExecute() {
		// This dialog stays up until onPostExecute closes it, whatever the outcome.
		Info.showProgressDialog();
	}

}
