package com.tencent.msdk.api;

import com.tencent.msdk.pf.WGPfManager;

/**
 * The platform SDK's calls for the game.
 */
public class WGPlatform {
	public static String WGGetChannelId() {
		return WGPfManager.getInstance().getChannelId();
	}
}
