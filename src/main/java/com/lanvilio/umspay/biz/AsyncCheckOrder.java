/*
 * Checks an order with the server and, on success, either logs in automatically with a saved
 * password or opens MainActivity. The constructor builds an XML request with applicationId 002010
 * from the transaction id, chrCode, cerSign and merchant id, then encodes it. doInBackground sends
 * the request through a TaskExecutor, polls UmsGlobalInfo.netResult, decodes the reply and parses
 * it with the UMS_ORDERCHECK tag, storing both the code/description and the order-check data in
 * UmsInfoClass. Unlike the other tasks, it neither shows nor closes a progress dialog.
 * onPostExecute turns a null result into an error dialog chosen by Info.code.
 */
package com.lanvilio.umspay.biz;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.lanvilio.umspay.activity.MainActivity;
import com.lanvilio.umspay.net.HttpTask;
import com.lanvilio.umspay.net.TaskExecutor;
import com.lanvilio.umspay.sax.SaxData;
import com.lanvilio.umspay.sax.SaxHandler;
import com.lanvilio.umspay.sax.SaxParser;
import com.lanvilio.umspay.util.Info;
import com.lanvilio.umspay.util.UmsGlobalInfo;
import com.lanvilio.umspay.util.UmsInfoClass;
import com.lanvilio.umspay.util.Utils;

import java.io.UnsupportedEncodingException;

public class AsyncCheckOrder extends AsyncTask<Integer, Integer, SaxData.CodeAndDesc>
{
	
	String urlcontent="";
	String content = "";
	public AsyncCheckOrder(String transId, String chrCode,String cerSign, String merchantId)
	{
		Utils.getCR();
		urlcontent="<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
		        +"<umspay applicationId=\"002010\" terminalVersion=\""+UmsGlobalInfo.configversion+"\" terminalModel=\""+UmsGlobalInfo.terminalModel+"\" terminalOs=\""+UmsGlobalInfo.terminalOs+"\" terminalPhysicalNo=\""+UmsGlobalInfo.terminalPhysicalNo
		        +"\" terminalId=\"1.0.0\">"
		        +"<transId>"+transId+"</transId>"
		        +"<chrCode>"+chrCode+"</chrCode>"
		        +"<cerSign>"+cerSign+"</cerSign>"
		        +"<merchantId>"+merchantId+"</merchantId>"
		        +"</umspay>";
		Log.i("=======>",urlcontent);
		try {
			// If encoding throws, content keeps its initial value, and that value is what gets
			// sent.
			content=Utils.encode(urlcontent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected SaxData.CodeAndDesc doInBackground(Integer... para)
	{
		// Proceeds only when Utils.flgcr is true; otherwise it returns null, and onPostExecute
		// shows an error dialog.
		if(Utils.flgcr==true){
			// 建立连接
			HttpTask httpTask = Utils.getHttpTask(Info.httpURL, content);
			// 通信
			UmsGlobalInfo.taskExecutor = new TaskExecutor(Info.currentContext);
			UmsGlobalInfo.currentHttpTask = httpTask;
			UmsGlobalInfo.taskExecutor.execute(httpTask);

			// 等待数据
			int i = 0;
			// Same wait as the change-password task: 400 ms sleeps, giving up after 101 of them
			// (about 40.4 seconds) without a reply.
			while (UmsGlobalInfo.netResult == null) {
				// 取消交易
				if (UmsGlobalInfo.currentHttpTask == null) {
					UmsGlobalInfo.currentHttpTask = null;
					return null;
				}
				if (i > 100) {
					break;
				}
				i++;
				try {
					Thread.sleep(400);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}

			if (UmsGlobalInfo.netResult == null) {
				return null;
			}
			// 解密报文
			if (UmsGlobalInfo.netResult != null) {// 如果前面为空,不进行解密
				// A failed decode clears the shared reply and ends the task with null.
				if (!Utils.decode(UmsGlobalInfo.netResult)) {// 解密失败
					UmsGlobalInfo.netResult = null;
					return null;
				}
			}
			// 解析数据
			SaxParser.parserTag = SaxData.UMS_ORDERCHECK;
			SaxHandler saxHandl = (SaxHandler) SaxParser.parserxml(UmsGlobalInfo.netResult,
					new SaxHandler());
			UmsInfoClass.codeAndDesc = saxHandl.getCodeAndDesc();
			// The parsed order details are kept in UmsInfoClass.umsOrderCheck; only the code and
			// description are returned.
			UmsInfoClass.umsOrderCheck = saxHandl.getUmsOrderCheck();

			UmsGlobalInfo.netResult = null;
			return UmsInfoClass.codeAndDesc;
		}
		return null;
	}

	@Override
	protected void onPostExecute(SaxData.CodeAndDesc result)
	{
		// Clears the shared reply slot before branching, so a later task's polling loop starts
		// from null.
		UmsGlobalInfo.netResult = null;

		if (result == null) {
			if (Info.code.equals("0000")) {
				Info.showDialog(Utils.getResourceId(Utils.packageName, "layout",
						"umspay_dialog_yn"), "网络连接超时，请重试！", false,
						"removedialog");
			} else if (Info.code.equals("1010")) {
				if (Info.sign.equals("")) {
					Info.showDialog(Utils.getResourceId(Utils.packageName, "layout",
							"umspay_dialog_yn"),
							"由于您过长时间未进行任何操作，为了确保您的帐号安全您无法继续相关操作。",
							false, "killapp");
				} else {
					Info.showDialog(Utils.getResourceId(Utils.packageName, "layout",
							"umspay_dialog_yn"),
							"由于您过长时间未进行任何操作，为了确保交易安全您不能继续此次交易。",
							false, "returnmerchant");
				}
			} else {
				Info.showDialog(Utils.getResourceId(Utils.packageName, "layout",
						"umspay_dialog_yn"), "未知错误！", false, "removedialog");
			}
		} else {
			// The constant is placed first in equals, so a null response code falls into the
			// failure branch instead of throwing.
			if ("0000".equals(result.getRespCode())) {

				SharedPreferences settings = Info.currentActivity
						.getSharedPreferences("uu_and_mm", Activity.MODE_PRIVATE);
				// Both keys default to empty, so a first run with nothing saved goes straight to
				// MainActivity.
				String uu = settings.getString("uu", "");
				String mm = settings.getString("mm", "");
				if (mm != null && !mm.equals("")) {
					try {
						// The saved password is Base64 text of Des3-encrypted bytes; it is
						// Base64-decoded, decrypted with the fixed key bytes and read as UTF-8. If
						// UTF-8 is rejected, mm keeps the stored text.
						mm = new String(Utils.Des3Decode(Base64
								.decode(mm, Base64.DEFAULT), "012345678901234567891234"
								.getBytes()), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				}
				// 有保存的密码则自动登录，否则进入主界面
				if (mm != null && !mm.equals("")) {
					// The plain password is RSA-encoded with UmsGlobalInfo.umsPassPubKey and
					// passed, together with the saved login uu, to AsyncAutoLog.
					String mima = Utils.RsaEncode(mm.getBytes(),
							UmsGlobalInfo.umsPassPubKey.getBytes());
					AsyncAutoLog asyncAutoLog = new AsyncAutoLog(uu, mima);
					asyncAutoLog.execute();
				} else {
					Intent intent = new Intent(Info.currentActivity,
							MainActivity.class);
					Info.currentActivity.startActivity(intent);
				}
			} else {
				// Failure shows the server description with the removeactivity11 action rather
				// than removedialog.
				Info.showDialog(Utils.getResourceId(Utils.packageName, "layout",
						"umspay_dialog_yn"), result.getRespDesc(), false,
						"removeactivity11");
			}
		}
		
	}

}
