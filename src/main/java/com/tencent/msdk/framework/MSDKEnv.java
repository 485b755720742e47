package com.tencent.msdk.framework;

import android.app.Activity;
import android.app.Application;

import com.tencent.msdk.framework.mlog.MLog;

import java.io.InputStream;
import java.util.Properties;

/**
 * The platform SDK's environment: the game's activity and application, and the settings read from
 * the assets file msdkconfig.properties when the game starts (app ids, channel ids, server address).
 */
public class MSDKEnv {
	public static final String SETTINGS_FILE = "msdkconfig.properties";
	private static final String MSDK_VERSION = "3.0.0";

	private static final MSDKEnv instance = new MSDKEnv();

	public static class GameInfo {
		public String qqAppId = "";
		public String wxAppId = "";
	}

	public Activity currentActivity = null;
	public Application application = null;
	public GameInfo gameInfo = new GameInfo();
	public String channelId = "";
	public String regChannelId = "";
	/** the platform server's address; the system property msdk.url overrides the settings file */
	public String msdkUrl = "";

	public static MSDKEnv getInstance() {
		return instance;
	}

	public void init(Activity activity) {
		currentActivity = activity;
		application = activity.getApplication();
		Properties settings = new Properties();
		try {
			InputStream in = activity.getAssets().open(SETTINGS_FILE);
			settings.load(in);
			in.close();
		} catch (Exception e) {
			MLog.e(e);
		}
		gameInfo.qqAppId = settings.getProperty("QQ_APP_ID", "");
		gameInfo.wxAppId = settings.getProperty("WX_APP_ID", "");
		channelId = settings.getProperty("CHANNEL_ID", "");
		regChannelId = settings.getProperty("REG_CHANNEL_ID", channelId);
		msdkUrl = System.getProperty("msdk.url", settings.getProperty("MSDK_URL", ""));
	}

	public String getMSDKVersion() {
		return MSDK_VERSION;
	}
}
