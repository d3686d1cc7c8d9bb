/*
 * Sends a GET or POST through HttpURLConnection and folds every outcome into an HttpAccessInfo2
 * instead of throwing. GET appends the data as a query string, while POST writes it as a UTF-8
 * body. Both go through access, which starts from a failure result and switches to success only
 * when it reads a 200 response.
 */
package com.alvetec.mlike.android.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

// 通过HttpURLConnection发送GET和POST请求
public class HttpAccesser2 {
	// 访问结果：errorcode只在flag为FLAG_FAILD时有意义
	public static class HttpAccessInfo2 {
		public int flag;
		public int errorcode;
		public String responseStr;
	}

	public HttpAccessInfo2 accessGet(String url, String data,
			int connectTimeOut, int readTimeOut) {
		if (data != null && data.length() > 0) {
			url = url + "?" + data;
		}
		return access(url, "GET", null, connectTimeOut, readTimeOut);
	}

	public HttpAccessInfo2 accessPost(String url, String data,
			int connectTimeOut, int readTimeOut) {
		return access(url, "POST", data, connectTimeOut, readTimeOut);
	}

	// Never throws: a timeout gives ERRORCODE_TIMEOUT, any other failure ERRORCODE_ELSE.
	private HttpAccessInfo2 access(String url, String method, String body,
			int connectTimeOut, int readTimeOut) {
		HttpAccessInfo2 info = new HttpAccessInfo2();
		// Presetting failure means an exception or a non-200 status returns FLAG_FAILD with
		// ERRORCODE_ELSE, unless the timeout catch changes the code.
		info.flag = HttpClient2.FLAG_FAILD;
		info.errorcode = HttpClient2.ERRORCODE_ELSE;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			connection.setConnectTimeout(connectTimeOut);
			connection.setReadTimeout(readTimeOut);
			// GET passes a null body, so no output stream is opened for it.
			if (body != null) {
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Any other status, such as 500, leaves responseStr null and the flag failed.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int count;
				while ((count = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, count);
				}
				in.close();
				info.responseStr = bytes.toString("UTF-8");
				info.flag = HttpClient2.FLAG_SUCCUSS;
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			info.errorcode = HttpClient2.ERRORCODE_TIMEOUT;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, so the connection is released even after a timeout.
			if (connection != null) {
				connection.disconnect();
			}
		}
		return info;
	}
}
