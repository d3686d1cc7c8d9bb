package com.alvetec.mlike.android.http;

// 字符编码转换
public class CharacterEncoding {
	// Every character above 127 becomes a backslash, u and four hex digits; the others stay,
	// so JSON text stays valid.
	public static String string2Unicode(String str) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c > 127) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
