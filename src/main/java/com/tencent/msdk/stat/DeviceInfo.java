package com.tencent.msdk.stat;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.tencent.beacon.event.UserAction;
import com.tencent.msdk.framework.MSDKEnv;

/**
 * Facts of this device, read from it, as the platform server wants them.
 */
public class DeviceInfo {
	private final Context context;

	/** context may be null when no authentication ran yet: the game's application is read then. */
	public DeviceInfo(Context context) {
		this.context = context != null ? context : MSDKEnv.getInstance().application;
	}

	/** "wifi", the mobile access point's name ("" when unknown), or "none" when offline */
	public String getApn() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		return TextUtils.isEmpty(info.getExtraInfo()) ? "" : info.getExtraInfo().toLowerCase();
	}

	public String getModel() {
		return Build.MODEL;
	}

	public String getManufacturer() {
		return Build.MANUFACTURER;
	}

	/** the CPU's instruction set and number of cores */
	public String getCpuInfo() {
		return Build.CPU_ABI + "*" + Runtime.getRuntime().availableProcessors();
	}

	/** total memory in MB */
	public String getRAMInfo() {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return String.valueOf(mi.totalMem >> 20);
	}

	/** total internal storage in MB */
	public String getROMInfo() {
		StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
		return String.valueOf(fs.getBlockCountLong() * fs.getBlockSizeLong() >> 20);
	}

	/** width*height in pixels */
	public String getResolution() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public String getQImei() {
		return UserAction.getQIMEI();
	}

	/** the device's id (ANDROID_ID) */
	public String getMid() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
