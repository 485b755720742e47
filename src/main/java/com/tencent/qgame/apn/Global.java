/*
 * Holds process-wide handles taken from the game Activity and serves them through static getters
 * for device, package and screen queries. init must run first, once, with an Activity: it stores
 * the application context, package manager and screen size, then starts the timer, network and
 * directory singletons, whose constructors read the context stored here. Before init, screen sizes
 * read 0, getAppContext returns null and GetPackageName fails on the null application.
 */
package com.tencent.qgame.apn;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.tencent.qgame.device.QGDeviceService;
import com.tencent.qgame.dir.InstallApk;
import com.tencent.qgame.dir.QGDir;
import com.tencent.qgame.timer.QGTimer;

import java.text.DecimalFormat;
import java.util.Random;

public class Global 
{
	private static Activity mActivity;
	private static Application mApplication;
	private static Context mApplicationContext;
	private static PackageManager mPackageManager;	
	
	/**
	 * Guards init so the context, screen size and the timer surface are captured only on the first
	 * call with a non-null context; later calls return at once.
	 */
	private boolean mInit = false;
	
	private static Global instance = new Global();
	
	private static TelephonyManager sTelephonyMgr = null;
	
	private static int windowWidth = 0;
	private static int windowHeight = 0;
	
	private Global()
	{
		
	}
	
	public static Global g()
	{
		return instance;
	}
	
	public void init(Context context, GLSurfaceView surface)
	{
		if(context == null || mInit == true)
		{
			return;
		}
		mInit = true;
		mApplicationContext = context.getApplicationContext();
		// The cast requires the caller to pass an Activity, because the window manager and
		// getApplication come from it.
		mActivity = (Activity)context;
		mApplication = mActivity.getApplication();
		mPackageManager = mActivity.getPackageManager();
		
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		windowWidth = dm.widthPixels;
		windowHeight = dm.heightPixels;
		
		sTelephonyMgr = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		// These calls come after mApplicationContext is set because NetworkTypeTranlate and QGDir
		// register their receivers through Global.g().getAppContext() when first touched here.
		QGTimer.g().init(surface);		
		NetworkTypeTranlate.g();	
		QGDir.g();
		
	}

	public Context getAppContext() {
		return mApplicationContext;
	}

	public static int GetScreenWidth() {
		return windowWidth;
	}

	public static int GetScreenHeight() {
		return windowHeight;
	}

	public static String GetGameVersion() {
		String versionName = null;

		// GetPackageName sits inside the try, so calling this before init also ends in the catch
		// and returns null.
		try {
			PackageInfo pi = mPackageManager.getPackageInfo(
					GetPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	public static String GetPackageName() {
		return mApplication.getPackageName();
	}
	
	public static String GetDeviceIMEI() {
		StringBuffer sb = new StringBuffer("");
		if (null != sTelephonyMgr) {
			String imei = sTelephonyMgr.getDeviceId();
			if (null != imei) {
				sb.append(imei);
			}
		}

		// When no device id is available, a 16-character random numeric string is made instead; a
		// new value is produced on each such call.
		if (sb.length() == 0) {
			Random random = new Random(System.currentTimeMillis());
			DecimalFormat df = new DecimalFormat("0");
			// The long is reduced modulo 1e16 as a float, made non-negative and printed with no
			// decimals, giving up to 16 digits.
			String randomstr = df.format(Math.abs(random
					.nextLong() % 10000000000000000f));
			sb.append(randomstr);
			// 扩充到16位
			for (int i = sb.length(); i < 16; i++) {
				sb.insert(0, '0');
			}
		}

		return sb.toString();
	}
	
	public static void installApk(final String file, final String packageName, final String updateWay)
	{
        // Runs on a new thread each call, with the stored Activity as the context that starts the
        // installer.
        new Thread(new Runnable() {
            @Override
            public void run() {

                InstallApk installApk = new InstallApk(mActivity, packageName, file, updateWay);
                installApk.install();
            }
        }).start();
    }
	
	public static String GetSystemVersion()
	{
		return android.os.Build.VERSION.RELEASE;
	}
	
	public static void OnSystemReady()
	{
		// Does nothing until init has stored the application context.
		if (null != mApplicationContext) {
			QGDeviceService.g().init(mApplicationContext);
		}
	}

	public static String GetDeviceName()
	{
		return android.os.Build.MODEL;
	}


}
