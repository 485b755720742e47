package com.tencent.msdk.pf;

import com.tencent.msdk.framework.MSDKEnv;

/**
 * The game's channel: where it was installed from and where the user registered.
 */
public class WGPfManager {
	private static final WGPfManager instance = new WGPfManager();

	public static WGPfManager getInstance() {
		return instance;
	}

	public String getChannelId() {
		return MSDKEnv.getInstance().channelId;
	}

	public String getRegChannelId() {
		return MSDKEnv.getInstance().regChannelId;
	}
}
