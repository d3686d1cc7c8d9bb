/*
 * Collects a command and an ordered list of key/value pairs, then serializes them as {"COMMAND":
 * command, "DATAS": {key: value, ...}}. The JSON text is passed through
 * CharacterEncoding.string2Unicode before it is returned.
 */
package com.alvetec.mlike.android.http;

import java.util.Vector;

import org.json.JSONObject;

//用来方便封装成json
public class RequestPack {
	private String mCommand = null;
	private Vector<KeyValue> mKeyValues = null;
	public static final String KEY_COMMAND = "COMMAND";
	public static final String KEY_DATAS = "DATAS";

	public RequestPack(String command) {
		mCommand = command;
		mKeyValues = new Vector<KeyValue>();
	}

	public void addDatasItem(String key, String value) {
		KeyValue keyValue = new KeyValue(key, value);
		mKeyValues.add(keyValue);
	}

	public String packToJson() {
		JSONObject root = null;
		try {
			root = new JSONObject();
			root.put(KEY_COMMAND, mCommand);
			JSONObject datas = new JSONObject();

			if (mKeyValues.size() == 0) {
				// With no items, DATAS is an empty string rather than an empty object.
				root.put(KEY_DATAS, "");
			} else {
				for (KeyValue keyValue : mKeyValues) {
					// JSONObject.put replaces an existing key, so for a repeated key the last
					// value added is kept.
					datas.put(keyValue.getKey(), keyValue.getValue());
				}
				root.put(KEY_DATAS, datas);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		String json = root.toString();
		json = CharacterEncoding.string2Unicode(json);
		return json;
	}
}
