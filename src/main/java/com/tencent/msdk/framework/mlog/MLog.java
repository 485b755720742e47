/*
 * Sends the platform SDK's messages to Android's log under the tag MSDK at four levels;
 * String.valueOf turns a null message into "null", and e(Throwable) also logs the stack trace.
 */
package com.tencent.msdk.framework.mlog;

import android.util.Log;

/**
 * The platform SDK's log.
 */
public class MLog {
	private static final String TAG = "MSDK";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void w(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}
}
