/*
 * Runs one HTTP GET or POST through HttpAccesser2, either on the calling thread or on a new
 * Thread, and reports the outcome to an HttpListener2. get and post store the listener, method,
 * url and data in fields, then dealAccess either calls run() directly or starts it through
 * subThreadAccess. run() makes up to mRepeatCount attempts and hands the last result to
 * callbackByHandler, which posts to the main looper, or to callbackByBranch, which calls the
 * listener on the running thread. All request state lives in instance fields that the caller and
 * the worker thread share, so setters such as setCallBackType, setRepeatCount and the timeouts
 * must be called before get or post.
 */
package com.alvetec.mlike.android.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Vector;

// 联网访问类
public class HttpClient2 implements Runnable {
	// 正常情况码，超时错误码，其他错误码
	public static final int FLAG_SUCCUSS = 10001;
	public static final int ERRORCODE_TIMEOUT = 20001;
	/**
	 * FLAG_SUCCUSS and FLAG_FAILD are the values that run() and both callback methods compare
	 * against HttpAccessInfo2.flag.
	 */
	public static final int FLAG_FAILD = 10002;
	public static final int ERRORCODE_ELSE = 20002;

	// 透过handler回调和原生分支方式回调
	public static final int CALLBACK_MAIN = 4001;
	/**
	 * run() tests only for CALLBACK_MAIN, so any other value, not just CALLBACK_SUB, selects
	 * callbackByBranch.
	 */
	public static final int CALLBACK_SUB = 4002;

	// 主线程访问和子线程访问
	public static final int THREAD_CURRENT = 3001;
	/**
	 * dealAccess switches on these two values only; any other thread type makes get or post return
	 * without sending a request.
	 */
	public static final int THREAD_SUB = 3002;

	// 消息类型：在子线程透过handler回调时向主线程发送的消息类型
	public static final int MESSAGE_WHAT_SUCCUSS = 1001;
	public static final int MESSAGE_WHAT_FAILD = 1002;

	// 回调接口
	public interface HttpListener2 {
		public void succuss(int flag, String responsestr);

		public void faild(int errorcode);

	}

	// 回调类型：handler回调或者原生的分支方式回调
	private int mCallBackType = CALLBACK_MAIN;

	// 自动重试访问的次数
	private int mRepeatCount = 1;

	// 超时的时间设定
	private int mConnectTimeOut = 6000;
	/**
	 * Both timeouts are passed unchanged to every accessGet or accessPost attempt.
	 */
	private int mReadTimeOut = 6000;

	// url和data数据
	private String mUrl;
	private String mData;
	/**
	 * Set to "GET" or "POST" by the public entry points, and compared case-insensitively in run().
	 */
	private String mType;

	// 回调监听器对象
	private HttpListener2 mHttpListener = null;

	// 访问所在线程类型:新建线程或者当前线程
	private int mThreadType = THREAD_SUB;

	// 子线程对象
	private Thread mThread = null;
	/**
	 * mThread is replaced on every subThreadAccess call.
	 */
	private Handler mHandler = null;

	/**
	 * The Handler is bound to the main looper whichever thread builds the client, so CALLBACK_MAIN
	 * listener calls run there.
	 */
	public HttpClient2() {
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				switch (msg.what) {
				case MESSAGE_WHAT_SUCCUSS:
					int flag = bundle.getInt("flag");
					String responseStr = bundle.getString("responsestr");
					// mHttpListener is read when the message is handled, not when it is sent, so a
					// get or post issued in between redirects this callback to the new listener.
					mHttpListener.succuss(flag, responseStr);
					break;
				case MESSAGE_WHAT_FAILD:
					int errorcode = bundle.getInt("errorcode");
					mHttpListener.faild(errorcode);
					break;
				}
			}
		};
	}

	public void get(String url, Vector<KeyValue> keyValues,
			HttpListener2 httpListener, int thread_type) {
		setHttpListener(httpListener);
		mType = "GET";
		String data = getGETData(keyValues);
		dealAccess(url, data, thread_type);
	}

	public void get(String url, String data, HttpListener2 httpListener,
			int thread_type) {
		setHttpListener(httpListener);
		mType = "GET";
		dealAccess(url, data, thread_type);
	}

	public void post(String url, String data, HttpListener2 httpListener,
			int thread_type) {
		setHttpListener(httpListener);
		mType = "POST";
		dealAccess(url, data, thread_type);
	}

	/**
	 * The url, data and thread type are written to fields before dispatching, because run() takes
	 * no arguments and reads everything from this object.
	 */
	private void dealAccess(String url, String data, int thread_type) {
		setUrl(url);
		setData(data);
		setThreadType(thread_type);
		switch (mThreadType) {
		case THREAD_CURRENT:
			run();
			break;
		case THREAD_SUB:
			subThreadAccess();
			break;
		}

	}

	// 子线程访问
	public void subThreadAccess() {
		// Every call starts a new thread on this same Runnable, so overlapping requests read and
		// overwrite the same fields.
		mThread = new Thread(this);
		mThread.start();
	}

	@Override
	public void run() {
		HttpAccesser2.HttpAccessInfo2 result = null;

		// mRepeatCount is the total number of attempts, at least one, so the default 1 means no
		// retry. The loop stops at the first FLAG_SUCCUSS; otherwise result keeps the last attempt.
		for (int i = 0; i < Math.max(mRepeatCount, 1); i++) {
			HttpAccesser2 httpAccesser = new HttpAccesser2();
			HttpAccesser2.HttpAccessInfo2 httpAccessInfo = null;
			if (mType.equalsIgnoreCase("GET")) {
				httpAccessInfo = httpAccesser.accessGet(mUrl, mData,
						mConnectTimeOut, mReadTimeOut);
			} else if (mType.equalsIgnoreCase("POST")) {
				httpAccessInfo = httpAccesser.accessPost(mUrl, mData,
						mConnectTimeOut, mReadTimeOut);
			}
			// result is overwritten on each pass, so after the loop it holds the last attempt
			// made.
			result = httpAccessInfo;
			if (httpAccessInfo.flag == FLAG_SUCCUSS) {
				break;
			} else if (httpAccessInfo.flag == FLAG_FAILD) {

			}
		}
		// 最后结果回调
		if (mCallBackType == CALLBACK_MAIN) {
			// result.errorcode and result.responseStr are both passed along; each callback uses
			// only the field that matches the flag.
			callbackByHandler(result.flag, result.errorcode, result.responseStr);
		} else {
			callbackByBranch(result.flag, result.errorcode, result.responseStr);
		}

	}

	// 分类回调
	public void callbackByBranch(int flag, int errorcode, String responsestr) {
		// A null listener drops the result, and flags other than FLAG_SUCCUSS and FLAG_FAILD
		// produce no call.
		if (mHttpListener != null) {
			switch (flag) {
			case FLAG_SUCCUSS:
				mHttpListener.succuss(flag, responsestr);
				break;
			case FLAG_FAILD:
				mHttpListener.faild(errorcode);
				break;
			}
		}
	}

	// 透过handler回调
	public void callbackByHandler(int flag, int errorcode, String responsestr) {
		if (mHttpListener != null) {
			switch (flag) {
			case FLAG_SUCCUSS:
				Bundle bundle = new Bundle();
				bundle.putInt("flag", flag);
				bundle.putString("responsestr", responsestr);
				// obtainMessage binds the message to mHandler, so sendToTarget queues it on the
				// main looper, where handleMessage reads back these Bundle keys.
				Message message = mHandler.obtainMessage();
				message.what = MESSAGE_WHAT_SUCCUSS;
				message.setData(bundle);
				message.sendToTarget();
				break;
			case FLAG_FAILD:
				Bundle bundle2 = new Bundle();
				bundle2.putInt("errorcode", errorcode);
				Message message2 = mHandler.obtainMessage();
				message2.setData(bundle2);
				message2.what = MESSAGE_WHAT_FAILD;
				message2.sendToTarget();
				break;
			}
		}
	}

	// set方法，可以根据需要设定
	public void setThreadType(int threadType) {
		mThreadType = threadType;
	}

	public void setCallBackType(int callbackType) {
		mCallBackType = callbackType;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setData(String data) {
		mData = data;
	}

	public void setHttpListener(HttpListener2 httpListener) {
		mHttpListener = httpListener;
	}

	public void setRepeatCount(int repeatCount) {
		mRepeatCount = repeatCount;
	}

	public void setConnectTimeOut(int timeout) {
		mConnectTimeOut = timeout;
	}

	public void setReadTimeOut(int timeout) {
		mReadTimeOut = timeout;
	}

	// 将请求参数改为get格式
	private String getGETData(Vector<KeyValue> keyValues) {
		StringBuffer sb = new StringBuffer();
		// Pairs are joined as they are, without encoding, so (a,1),(b,2) gives "a=1&b=2", and an
		// empty vector gives "".
		if (keyValues.size() == 0) {

		} else {
			for (int i = 0; i < keyValues.size(); i++) {
				if (i != 0) {
					sb.append("&");
				}
				KeyValue keyValue = keyValues.get(i);
				sb.append(keyValue.getKey());
				sb.append("=");
				sb.append(keyValue.getValue());
			}
			return sb.toString();
		}
		return "";
	}

}
