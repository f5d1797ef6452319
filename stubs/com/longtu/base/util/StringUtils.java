package com.longtu.base.util;

/** Stand-in for the third-party base library's string helper. */
public class StringUtils {
	/** True for null or "". */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
