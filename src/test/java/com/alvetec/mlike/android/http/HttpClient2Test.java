/*
 * Runs HttpClient2 under Robolectric against a local JDK HttpServer and records each listener call
 * along with the thread it came on. The server stores the method, raw query and body of each
 * request in mRequest and always answers with ANSWER. The paths /slow, /fail and /flaky change the
 * delay or the status. The tests check which thread the callback uses, how the request looks, the
 * timeout and error codes, and retries.
 */
package com.alvetec.mlike.android.http;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// HttpClient2 as a caller uses it, against a server on 127.0.0.1
@RunWith(RobolectricTestRunner.class)
public class HttpClient2Test {
	private static final String ANSWER = "ok 好";
	/**
	 * The recorded text of a successful call, as built by the listener's succuss method.
	 */
	private static final String SUCCESS = "succuss " + HttpClient2.FLAG_SUCCUSS + " " + ANSWER;

	private HttpServer mServer;
	private String mUrl;
	/**
	 * Counts hits on /flaky: the first two get 500 and the third gets 200.
	 */
	private final AtomicInteger mFlakyCount = new AtomicInteger();
	// What the server last saw: method, query and body
	private volatile String mRequest;
	// What the listener was last called with, and on which thread
	private volatile String mCall;
	private volatile Thread mCallThread;

	private final HttpClient2.HttpListener2 mListener = new HttpClient2.HttpListener2() {
		@Override
		public void succuss(int flag, String responsestr) {
			record("succuss " + flag + " " + responsestr);
		}

		@Override
		public void faild(int errorcode) {
			record("faild " + errorcode);
		}
	};

	/**
	 * mCallThread is written before the volatile mCall, so a poller that sees mCall set also sees
	 * the thread that made the call.
	 */
	private void record(String call) {
		mCallThread = Thread.currentThread();
		mCall = call;
	}

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back into mUrl once the server
		// starts.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// The raw query is null when absent, so a POST logs as "POST null <body>", and an
			// empty body leaves a trailing space.
			mRequest = exchange.getRequestMethod() + " "
					+ exchange.getRequestURI().getRawQuery() + " "
					+ new String(exchange.getRequestBody().readAllBytes(), UTF_8);
			int status = 200;
			if (path.equals("/slow")) {
				try {
					// One second is longer than the 200 ms read timeout set in
					// timeoutAndErrorStatusReachFaild.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			} else if (path.equals("/fail")
					|| (path.equals("/flaky") && mFlakyCount.incrementAndGet() < 3)) {
				status = 500;
			}
			byte[] answer = ANSWER.getBytes(UTF_8);
			exchange.sendResponseHeaders(status, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		// A slow answer must not hold up the next request
		mServer.setExecutor(Executors.newCachedThreadPool());
		mServer.start();
		mUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	@After
	public void stopServer() {
		mServer.stop(0);
	}

	private HttpClient2 currentThreadClient() {
		HttpClient2 client = new HttpClient2();
		// With this callback type and THREAD_CURRENT, the tests expect the listener to have run by
		// the time get or post returns.
		client.setCallBackType(HttpClient2.CALLBACK_SUB);
		return client;
	}

	@Test
	public void getOnSubThreadCallsBackOnMainThread() throws Exception {
		Vector<KeyValue> items = new Vector<KeyValue>();
		items.add(new KeyValue("a", "1"));
		items.add(new KeyValue("b", "2"));
		new HttpClient2().get(mUrl + "/get", items, mListener,
				HttpClient2.THREAD_SUB);
		long end = System.currentTimeMillis() + 10000;
		// Polls for up to 10 s and idles the main looper each time, so a callback posted to it can
		// run.
		while (mCall == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(SUCCESS, mCall);
		assertEquals(Looper.getMainLooper().getThread(), mCallThread);
		// The trailing space is the empty GET body.
		assertEquals("GET a=1&b=2 ", mRequest);
	}

	@Test
	public void clientBuiltOffMainThreadCallsBackOnMainThread() throws Exception {
		Thread thread = new Thread(() -> new HttpClient2().get(mUrl + "/get", "",
				mListener, HttpClient2.THREAD_CURRENT));
		thread.start();
		thread.join();
		// The worker has finished, so idling runs the callback it queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SUCCESS, mCall);
		assertEquals(Looper.getMainLooper().getThread(), mCallThread);
	}

	@Test
	public void getAndPostOnCurrentThreadCallBackBeforeReturning() {
		HttpClient2 client = currentThreadClient();
		client.get(mUrl + "/get", "x=1", mListener, HttpClient2.THREAD_CURRENT);
		assertEquals(SUCCESS, mCall);
		assertEquals("GET x=1 ", mRequest);

		mCall = null;
		RequestPack pack = new RequestPack("登录");
		pack.addDatasItem("user", "张三");
		client.post(mUrl + "/post", pack.packToJson(), mListener,
				HttpClient2.THREAD_CURRENT);
		assertEquals(SUCCESS, mCall);
		// "null" is the absent raw query, and the JSON arrives as the body.
		assertEquals("POST null " + pack.packToJson(), mRequest);
	}

	@Test
	public void timeoutAndErrorStatusReachFaild() {
		HttpClient2 client = currentThreadClient();
		client.setReadTimeOut(200);
		client.get(mUrl + "/slow", "", mListener, HttpClient2.THREAD_CURRENT);
		// The read times out before /slow answers.
		assertEquals("faild " + HttpClient2.ERRORCODE_TIMEOUT, mCall);
		client.get(mUrl + "/fail", "", mListener, HttpClient2.THREAD_CURRENT);
		// A 500 status is reported as ERRORCODE_ELSE, not as a timeout.
		assertEquals("faild " + HttpClient2.ERRORCODE_ELSE, mCall);
	}

	@Test
	public void repeatCountRetriesUntilSuccess() {
		HttpClient2 client = currentThreadClient();
		client.setRepeatCount(3);
		client.get(mUrl + "/flaky", "", mListener, HttpClient2.THREAD_CURRENT);
		assertEquals(SUCCESS, mCall);
		// Exactly three requests are made: two answered 500, then a success.
		assertEquals(3, mFlakyCount.get());
	}
}
