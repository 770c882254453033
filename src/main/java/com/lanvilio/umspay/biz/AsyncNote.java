/*
 * Asks the server to send an SMS verification code to a mobile number and records success in
 * Info.noteflag. The constructor builds and encodes the request. doInBackground sends it and polls
 * UmsGlobalInfo.netResult once per second for up to about 181 seconds, far longer than the other
 * requests. It then decodes the reply and parses it under the UMS_NOTE tag into
 * UmsInfoClass.umsNote. onPostExecute sets noteflag to true only for response code "0000"; a
 * non-"0000" code also shows a toast, while a null result fails silently.
 */
package com.lanvilio.umspay.biz;

import android.os.AsyncTask;
import android.util.Log;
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

public class AsyncNote extends AsyncTask<Integer, Integer, SaxData.UmsNote> {
	String urlcontent = "";
	String content = "";
	public String mobileNumber;
	public String macType;
	/**
	 * Both values are kept in public fields and inserted into the XML as given.
	 */
	public AsyncNote(String mobileNumber,String macType) {
		this.mobileNumber = mobileNumber;
		this.macType = macType;
		Utils.getCR();
		urlcontent = 
				"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"+
				"<umspay applicationId=\"001040\" terminalVersion=\""+UmsGlobalInfo.configversion+"\" terminalModel=\""+UmsGlobalInfo.terminalModel+"\" terminalOs=\""+UmsGlobalInfo.terminalOs+"\" terminalPhysicalNo=\""+UmsGlobalInfo.terminalPhysicalNo+"\" terminalId=\"1.0.0\">"+
				"<mobileNumber>"+mobileNumber+"</mobileNumber>"+
				"<macType>"+macType+"</macType>"+
				"</umspay>";
		Log.i("=======>",urlcontent);
		try {
			content = Utils.encode(urlcontent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected SaxData.UmsNote doInBackground(Integer... params) {
		SaxData.UmsNote umsNote = null;
		// Without Utils.flgcr nothing is sent, and onPostExecute sets noteflag to false.
		if (Utils.flgcr) {

			//创建任务
			HttpTask task = Utils.getHttpTask(Info.httpURL, content);
			//创建任务处理器
			UmsGlobalInfo.taskExecutor = new TaskExecutor(
					Info.currentContext);
			//记录当前任务
			UmsGlobalInfo.currentHttpTask = task;
			//启动任务
			UmsGlobalInfo.taskExecutor.execute(task);
			// Counts one-second sleeps; the break fires when i passes 180, after 181 sleeps.
			int i = 0;
			//开始等待返回结果
			while (UmsGlobalInfo.netResult == null) {
				if (UmsGlobalInfo.currentHttpTask != null) {
					//180秒超时
					if (i > 180) {
						break;
					} else {
						i++;
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} else {
					// A cleared currentHttpTask ends the wait early; the null result leaves
					// noteflag false.
					UmsGlobalInfo.currentHttpTask = null;
					return umsNote;
				}
			}

			if (UmsGlobalInfo.netResult == null) {
				//超时结束
				return umsNote;
			} else {
				if (UmsGlobalInfo.netResult != null) {
					if (!Utils.decode(UmsGlobalInfo.netResult)) {
						//解析出错结束
						UmsGlobalInfo.netResult = null;
						return umsNote;
					}
				}
			}
			// The static tag must be set before parsing so the handler fills an UmsNote.
			SaxParser.parserTag = SaxData.UMS_NOTE;
			SaxHandler saxHandler = new SaxHandler();
			saxHandler = (SaxHandler) SaxParser.parserxml(
					UmsGlobalInfo.netResult, saxHandler);
			UmsInfoClass.umsNote = saxHandler.getUmsNote();
			UmsGlobalInfo.netResult = null;
			umsNote = UmsInfoClass.umsNote;
		} else {
			return umsNote;
		}
		return umsNote;
	}

	@Override
	protected void onPostExecute(SaxData.UmsNote result) {
		UmsGlobalInfo.netResult = null;

		// A null result means timeout, cancellation, a rejected reply or unset flgcr; the flag is
		// cleared without telling the user.
		if (result == null) {
			Info.noteflag = false;

		} else {

			//判断返回码
			if ("0000".equals(result.getRespCode())) {
				//发送成功

				Info.noteflag = true;

			} else {
				// Only a server-side failure code gets a visible message, shown on
				// Info.currentActivity.
				Toast.makeText(Info.currentActivity, "短信验证码获取失败！", Toast.LENGTH_SHORT).show();
				Info.noteflag = false;
			}
		}
	}
}
