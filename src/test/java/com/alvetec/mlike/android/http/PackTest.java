/*
 * Checks the JSON that RequestPack produces and how ResponseUnpack reads server text, using
 * Android's org.json under Robolectric.
 */
package com.alvetec.mlike.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// RequestPack and ResponseUnpack with Android's org.json
@RunWith(RobolectricTestRunner.class)
public class PackTest {
	@Test
	public void packToJsonWithoutItemsGivesEmptyDatas() {
		// With no items, DATAS is an empty string rather than an empty object.
		assertEquals("{\"COMMAND\":\"x\",\"DATAS\":\"\"}",
				new RequestPack("x").packToJson());
	}

	@Test
	public void packToJsonKeepsLastValueAndEscapesNonAscii() throws Exception {
		RequestPack pack = new RequestPack("登录");
		pack.addDatasItem("a", "1");
		pack.addDatasItem("名", "张三");
		// The second "a" replaces the first, so DATAS ends up with two keys.
		pack.addDatasItem("a", "2");
		String json = pack.packToJson();
		// Every non-ASCII character must come out as an escape, leaving pure ASCII.
		assertTrue(json, json.matches("\\p{ASCII}*"));
		assertTrue(json, json.contains("\"COMMAND\":\"\\u767b\\u5f55\""));
		// Parsing the text back shows the escapes decode to the original Chinese values.
		JSONObject root = new JSONObject(json);
		assertEquals("登录", root.getString("COMMAND"));
		JSONObject datas = root.getJSONObject("DATAS");
		assertEquals(2, datas.length());
		assertEquals("2", datas.getString("a"));
		assertEquals("张三", datas.getString("名"));
	}

	@Test
	public void responseUnpackReadsResultAndBodyObject() {
		ResponseUnpack unpack = new ResponseUnpack(
				"{\"RESULT\":0,\"BODY\":{\"k\":\"v\"}}");
		assertEquals(0, unpack.getResult());
		assertEquals("v", unpack.getBodyValue("k"));
		assertNull(unpack.getBodyValue("missing"));
		assertEquals("{\"k\":\"v\"}", unpack.getBodyJson());
	}

	@Test
	public void responseUnpackFallsBackToBooyAndPrefersArrayBody() {
		ResponseUnpack booy = new ResponseUnpack("{\"BOOY\":{\"k\":\"v\"}}");
		// With RESULT absent, the result defaults to 1; with BODY absent, the BOOY object is read
		// instead.
		assertEquals(1, booy.getResult());
		assertEquals("v", booy.getBodyValue("k"));
		ResponseUnpack array = new ResponseUnpack("{\"BODY\":[1,2]}");
		// An array BODY comes back as its JSON text, but it has no keys to look up.
		assertEquals("[1,2]", array.getBodyJson());
		assertNull(array.getBodyValue("k"));
	}

	@Test
	public void responseUnpackOfNonJsonGivesDefaults() {
		// Text that isn't JSON gives result 1 and null for both the body value and the body JSON.
		ResponseUnpack unpack = new ResponseUnpack("<html>error</html>");
		assertEquals(1, unpack.getResult());
		assertNull(unpack.getBodyValue("k"));
		assertNull(unpack.getBodyJson());
	}
}
