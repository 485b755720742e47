package com.tencent.msdk.sdkwrapper.realname;

/**
 * The engine's side of real-name authentication: what the Java side reports to it.
 */
public class RealNameWrapper {
	/** Reports a step of the authentication (5 started, 6 button clicked, 7 succeeded, 8 failed). */
	public static native void reportData(int type);

	/** Asks the engine to show its own authentication view. */
	public static native void startRealNameNativeView();
}
