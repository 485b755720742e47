package com.tencent.msdk.tools;

import com.tencent.msdk.framework.mlog.MLog;

/**
 * The older log of the platform SDK, kept for the classes that call it; it writes to MLog.
 */
public class Logger {
	public static void d(String msg) {
		MLog.d(msg);
	}

	public static void e(String msg) {
		MLog.e(msg);
	}
}
