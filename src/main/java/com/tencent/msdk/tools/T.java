package com.tencent.msdk.tools;

/**
 * Small checks of the platform SDK.
 */
public class T {
	/** true for null and for "" */
	public static boolean ckIsEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
