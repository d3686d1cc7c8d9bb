package com.alvetec.mlike.android.http;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The body is read from "BODY" with "BOOY" as fallback. Any failure is only logged and leaves the
 * affected field null.
 */
public class ResponseUnpack {
	public static final String KEY_RESULT = "RESULT";
	public static final String KEY_BOOY = "BOOY";
	public static final String KEY_BODY = "BODY";
	private JSONObject mRoot;
	private JSONObject mBody;
	private JSONArray mBodyJsonArray = null;

	private String mResponseStr;

	public ResponseUnpack(String responseStr) {
		mResponseStr = responseStr;
		try {

			mRoot = new JSONObject(mResponseStr);
			try {
				mBody = mRoot.getJSONObject(KEY_BODY);
			} catch (Exception e) {
				e.printStackTrace();
				// 主体可能是数组，失败时继续尝试按数组读取
				try {
					mBody = mRoot.getJSONObject(KEY_BOOY);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}

			// The array read is independent of the object read above, so a body is kept in
			// whichever form it parses as.
			try {
				mBodyJsonArray = mRoot.getJSONArray(KEY_BODY);
			} catch (Exception e) {
				e.printStackTrace();
				mBodyJsonArray = mRoot.getJSONArray(KEY_BOOY);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getResult() {
		// Returns 1 when the response is not JSON or RESULT is missing or not an integer.
		int result = 1;
		try {
			result = mRoot.getInt(KEY_RESULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public String getBodyValue(String key) {
		// Returns null when the key is absent or there is no object body.
		String value = null;
		try {
			value = mBody.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	// 如果有JsonArray就，就返回JsonArray的数据，否则为从JsonObject来的，再返回JsonObject的数据。
	public String getBodyJson() {
		// An array body takes precedence over an object body. Returns null when there is neither.
		return mBodyJsonArray == null ? (mBody == null ? null : mBody.toString())
				: mBodyJsonArray.toString();
	}
}
