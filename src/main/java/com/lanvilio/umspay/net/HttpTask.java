/*
 * POSTs a message body and returns the whole response decoded as UTF-8. As a Task, doTask runs the
 * request and Task.run then calls exactly one of taskCompleted or taskFailed. Both callbacks act
 * only while UmsGlobalInfo.currentHttpTask is still this instance, so results and failures of a
 * replaced request are ignored.
 */
package com.lanvilio.umspay.net;

import com.lanvilio.umspay.util.UmsGlobalInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把编码后的报文 POST 到支付服务器，应答交给 UmsGlobalInfo.netResult。只有仍是当前请求
 * (UmsGlobalInfo.currentHttpTask) 时才交出结果；失败时清空 currentHttpTask，等待的一方按取消处理。
 */
public class HttpTask extends Task<String> {

	/** 连接和读取超时（毫秒） **/
	private static final int TIMEOUT = 30000;

	private final String url;
	private final String content;

	public HttpTask(String url, String content) {
		this.url = url;
		this.content = content;
	}

	@Override
	protected String doTask() throws Exception {
		URL target = new URL(url);
		// The setting nnkou.umspay (host:port) sends the request to the payment server on that
		// address over plain HTTP, whatever host the URL names.
		String server = System.getProperty("nnkou.umspay");
		if (server != null) {
			// getFile keeps both the path and the query of the original URL.
			target = new URL("http://" + server + target.getFile());
		}
		HttpURLConnection conn = (HttpURLConnection) target.openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(content.getBytes("UTF-8"));
			// The body is fully written and closed before getResponseCode, which waits for the
			// server's answer.
			out.close();
			// Any status other than 200 throws, and Task.run routes the exception to taskFailed.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IllegalStateException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads until read returns -1; each chunk is at most 4096 bytes.
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			return new String(body.toByteArray(), "UTF-8");
		} finally {
			// Runs on success and on every exception, so the connection is released either way.
			conn.disconnect();
		}
	}

	@Override
	protected void taskCompleted(String result) {
		if (UmsGlobalInfo.currentHttpTask == this) {
			UmsGlobalInfo.netResult = result;
		}
	}

	@Override
	protected void taskFailed(Throwable cause) {
		cause.printStackTrace();
		// Only clears the field while it still refers to this task, so a failed old request never
		// cancels a newer one.
		if (UmsGlobalInfo.currentHttpTask == this) {
			UmsGlobalInfo.currentHttpTask = null;
		}
	}
}
