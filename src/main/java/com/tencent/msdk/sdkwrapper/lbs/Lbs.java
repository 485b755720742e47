package com.tencent.msdk.sdkwrapper.lbs;

/**
 * The engine's side of location: where LbsRefactor hands its results.
 */
public class Lbs {
	public static native void locationSucceed(int requestCode, double longitude, double latitude,
			String deviceInfo, String cells, String wifis);

	public static native void locationFail(int requestCode, int errorCode);
}
