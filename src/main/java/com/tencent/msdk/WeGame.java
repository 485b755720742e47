package com.tencent.msdk;

import android.app.Activity;

import com.tencent.msdk.framework.MSDKEnv;

/**
 * The platform SDK's entry for the game's activity: the one MSDKEnv holds.
 */
public class WeGame {
	private static final WeGame instance = new WeGame();

	public static WeGame getInstance() {
		return instance;
	}

	public Activity getActivity() {
		return MSDKEnv.getInstance().currentActivity;
	}
}
