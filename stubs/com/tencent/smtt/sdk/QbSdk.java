package com.tencent.smtt.sdk;

import android.content.Context;

/**
 * Stand-in for the X5 browser engine. There is no X5 engine here: pages use the system web view.
 * It remembers whether the system web view was forced and whether the engine was asked to start.
 */
public class QbSdk {
	public interface PreInitCallback {
		void onViewInitFinished(boolean isX5);
	}

	public static boolean sysWebViewForced = false;
	public static boolean initAsked = false;

	public static void forceSysWebView() {
		sysWebViewForced = true;
	}

	public static void initX5Environment(Context context, PreInitCallback callback) {
		initAsked = true;
		if (callback != null) {
			callback.onViewInitFinished(false);
		}
	}
}
