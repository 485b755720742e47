package com.tencent.msdk.realnameauth.tool;

import android.content.Context;
import android.net.Uri;

import com.tencent.msdk.framework.MSDKEnv;
import com.tencent.msdk.framework.mlog.MLog;

/**
 * Small helpers of the real-name authentication: its log, the page's URL, the game's version.
 */
public class PluginUtil {
	private static final String TAG = "RealNameAuth ";

	public static void logDebug(String msg) {
		MLog.d(TAG + msg);
	}

	public static void logError(String msg) {
		MLog.e(TAG + msg);
	}

	/** The URL with platform, openid, access token and nickname added as URL-encoded query parameters. */
	public static String getEncodeUrl(String url, int platform, String openid, String accessToken, String nickName) {
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("platform", String.valueOf(platform))
				.appendQueryParameter("openid", openid)
				.appendQueryParameter("access_token", accessToken)
				.appendQueryParameter("nickname", nickName)
				.build().toString();
	}

	/** The game's version name, "" when it can't be read. */
	public static String getAppVersion() {
		try {
			Context context = MSDKEnv.getInstance().application;
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			logError("getAppVersion fail: " + e);
			return "";
		}
	}
}
