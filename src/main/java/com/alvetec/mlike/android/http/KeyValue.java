/*
 * One request parameter, whose key and value are set only in the constructor.
 */
package com.alvetec.mlike.android.http;

// 一个请求参数：键和值
public class KeyValue {
	private String mKey;
	private String mValue;

	public KeyValue(String key, String value) {
		mKey = key;
		mValue = value;
	}

	public String getKey() {
		return mKey;
	}

	public String getValue() {
		return mValue;
	}
}
