/*
 * String helpers: an empty test that also treats the text "null" as empty, and a cutter that drops
 * the last five characters.
 */
package com.cylanex.paysdk.utils;

public class TextUtils {
	public static boolean isEmpty(String str) {
		if (str == null || str.length() == 0 || "null".equals(str)) {
			return true;
		}

		return false;
	}


	public static String subTime(String time){
		if (time !=null && time.length()>5){
			// For example, "abcdefgh" becomes "abc". Null input, or input of five characters or
			// fewer, gives "".
			time = time.substring(0,time.length()-5);
		}else {
			time = "";
		}
		return time;
	}
}
