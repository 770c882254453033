/*
 * Submits a payment for an order and routes the user to a result screen or an error dialog. The
 * constructor records payType and mobileNumber for onPostExecute, resets Info.noteflag, and builds
 * and encodes an XML request with applicationId 002020 carrying card, PIN, track and login fields.
 * doInBackground sends the request through a TaskExecutor and waits on UmsGlobalInfo.netResult.
 * Once a reply arrives, it updates the progress text, then decodes and parses the reply with the
 * UMS_CONSUMEORDER tag into UmsInfoClass. onPostExecute closes the progress dialog, clears the
 * text of UmsGlobalInfo.duanxin, and picks the next screen from the response code and payType.
 */
package com.lanvilio.umspay.biz;

import android.content.Intent;
import android.os.AsyncTask;

import com.lanvilio.umspay.activity.UmsPayResultWuActivity;
import com.lanvilio.umspay.activity.UmsPayResultYouActivity;
import com.lanvilio.umspay.net.HttpTask;
import com.lanvilio.umspay.net.TaskExecutor;
import com.lanvilio.umspay.sax.SaxData;
import com.lanvilio.umspay.sax.SaxHandler;
import com.lanvilio.umspay.sax.SaxParser;
import com.lanvilio.umspay.util.Info;
import com.lanvilio.umspay.util.UmsGlobalInfo;
import com.lanvilio.umspay.util.UmsInfoClass;
import com.lanvilio.umspay.util.Utils;

public class AsyncConsumeOrder extends AsyncTask<Integer, Integer, SaxData.CodeAndDesc>{	
	String urlcontent="";
	String content = "";
	/**
	 * Kept from the constructor so that onPostExecute can choose between the two result activities
	 * and the PIN-error message.
	 */
	String payType="";
	/**
	 * Copied into Info.zhucephone whenever a response is parsed, regardless of its code.
	 */
	String mobileNumber="";
	public AsyncConsumeOrder(String payType,String transId, String chrCode,String mobileNumber,String mobileMac,
			String pan, String pin,String panDate,String cvn2,String boxSid,String cerSign,String Track2,String loginNum) {
		this.payType=payType;
		this.mobileNumber=mobileNumber;
		Info.noteflag=false;
		Utils.getCR();
		urlcontent="<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
		+"<umspay applicationId=\"002020\" terminalVersion=\""+UmsGlobalInfo.configversion+"\" terminalModel=\""+UmsGlobalInfo.terminalModel+"\" terminalOs=\""+UmsGlobalInfo.terminalOs+"\" terminalPhysicalNo=\""+UmsGlobalInfo.terminalPhysicalNo
		+"\" terminalId=\"1.0.0\">"
		+"<payType>"+payType+"</payType>"
		+"<transId>"+transId+"</transId>"
		+"<chrCode>"+chrCode+"</chrCode>"
		+"<mobileNumber>"+mobileNumber+"</mobileNumber>"
		+"<mobileMac>"+mobileMac+"</mobileMac>"
		+"<pan>"+pan+"</pan>"
		+"<pin>"+pin+"</pin>"
		+"<panDate>"+panDate+"</panDate>"
		+"<cvn2>"+cvn2+"</cvn2>"
		+"<boxSid>"+boxSid+"</boxSid>"
		+"<cerSign>"+cerSign+"</cerSign>"
		+"<loginNum>"+loginNum+"</loginNum>"
        +"<Track2>"+Track2+"</Track2>"
		+"</umspay>";
		try {
			// If encoding throws, content keeps its initial value, and that value is what gets
			// sent.
			content=Utils.encode(urlcontent);
		} catch (Exception e1) {
			e1.printStackTrace();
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
			while (UmsGlobalInfo.netResult == null) {
				// 取消交易
				if (UmsGlobalInfo.currentHttpTask == null) {
					UmsGlobalInfo.currentHttpTask = null;
					return null;
				}
				// Waits longer than the other tasks: 500 ms sleeps, giving up after 121 of them,
				// about 60.5 seconds.
				if (i > 120) {
					break;
				}
				i++;
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}

			// A null reply here means a timeout; otherwise the spinner text is switched through
			// onProgressUpdate before decoding starts.
			if (UmsGlobalInfo.netResult == null) {
				return null;
			}
			//显示交易信息
			publishProgress(0);
			// 解密报文
			if (UmsGlobalInfo.netResult != null) {// 如果前面为空,不进行解密
				if (!Utils.decode(UmsGlobalInfo.netResult)) {// 解密失败
					UmsGlobalInfo.netResult = null;
					return null;
				}
			}

			// 解析数据
			SaxParser.parserTag = SaxData.UMS_CONSUMEORDER;
			SaxHandler saxHandl = (SaxHandler) SaxParser.parserxml(UmsGlobalInfo.netResult,
					new SaxHandler());
			UmsInfoClass.codeAndDesc = saxHandl.getCodeAndDesc();
			// The parsed payment details are stored in UmsInfoClass.umsConsumeOrder; only the code
			// and description are returned.
			UmsInfoClass.umsConsumeOrder = saxHandl.getUmsConsumeOrder();

			UmsGlobalInfo.netResult = null;
			return UmsInfoClass.codeAndDesc;
		}
		return null;
	}
	@Override
	protected void onPostExecute(SaxData.CodeAndDesc result) {

		// Clears the shared reply slot first, so that the next request's polling loop does not
		// pick up a stale reply.
		UmsGlobalInfo.netResult = null;
		Info.closeProgressDialog();

		// The held view is cleared on every outcome, success or failure, whenever one is set.
		if (UmsGlobalInfo.duanxin != null) {
			UmsGlobalInfo.duanxin.setText("");
		}
		// A null result follows the same Info.code rules as the other tasks: 0000 means timeout,
		// 1010 means inactivity (killapp or returnmerchant by Info.sign), and anything else means
		// an unknown error.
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
			// 储存手机号
			Info.zhucephone=mobileNumber;
			// 99052、0000、1018 进入支付结果页面
			if (result.getRespCode().equals("99052")
					|| result.getRespCode().equals("0000")
					|| result.getRespCode().equals("1018")) {
				// Codes 99052, 0000 and 1018 all count as finished. payType 0 opens
				// UmsPayResultYouActivity and any other value opens UmsPayResultWuActivity; the
				// current activity is finished so that back does not return to the payment form.
				if(payType.equals("0")){
					Intent intent = new Intent(Info.currentActivity,
							UmsPayResultYouActivity.class);
					Info.currentActivity.startActivity(intent);
					Info.currentActivity.finish();
				}else{
					Intent intent = new Intent(Info.currentActivity,
							UmsPayResultWuActivity.class);
					Info.currentActivity.startActivity(intent);
					Info.currentActivity.finish();
				}
			} else {
				// For payType 0 or 1, code 99155 replaces the server text with a fixed warning
				// that repeated wrong PINs may lock the card. Other codes, and all codes for other
				// pay types, show the server description as is.
				if (payType.equals("0") || payType.equals("1")) {
					if(result.getRespCode().equals("99155"))
					{
						Info.showDialog(Utils.getResourceId(Utils.packageName, "layout",
								"umspay_dialog_yn"), "密码错误,若连续输入3次,发卡行可能锁卡.", false,
								"removedialog");
					}
					else{
						Info.showDialog(Utils.getResourceId(Utils.packageName, "layout",
								"umspay_dialog_yn"), result.getRespDesc(), false,
								"removedialog");
					}
				} else {
					Info.showDialog(Utils.getResourceId(Utils.packageName, "layout",
							"umspay_dialog_yn"), result.getRespDesc(), false,
							"removedialog");
				}
			}
		}
		
	}
	
	@Override
	protected void onPreExecute() {
		// Shows the spinner with a processing message, which onProgressUpdate later replaces once
		// the reply arrives.
		Info.showProgressDialog("交易处理中...");
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// Called once, from publishProgress(0); the value passed in is ignored.
		Info.changeProgressMsg("交易返回中...");
	}
}
