/*
 * Tells native code where the game may store files and whether external storage is present. The
 * lazily created singleton registers for media mount and removal broadcasts, reports the current
 * storage state, and passes the external game folder, the cache directory and the files directory
 * to native code; Global.init must have run first so the application context is available. Later
 * broadcasts report presence again, and a mount also re-sends the folder path.
 */
package com.tencent.qgame.dir;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.util.Log;

import com.tencent.qgame.apn.Global;

import java.io.File;

public class QGDir extends BroadcastReceiver {

	// Handle Path and SD state

	private static QGDir instance = null;
	private static Object lock = new Object();

	private QGDir() {
		// check sd state when start
		registerSDMonitor();
		// The SD path is sent to native code only while storage is mounted; otherwise only the
		// absent state is reported.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Log.d("QGDir", "sdPath="
					+ Environment.getExternalStorageDirectory().toString()
					+ "/");
			this.setSDPath(getSdpath() + "/");
			notifySDState(true);
		} else {
			notifySDState(false);
		}

		// get the media path
		setMediaPath();
	}

	private static String getSdpath() {
		String sdPath = "";
		String foldname = "/HappyGame";
		sdPath = Environment.getExternalStorageDirectory().getPath();
		sdPath += foldname;
		File file = new File(sdPath);
		// Creates only the last folder level, and a failed mkdir is ignored, so the returned path
		// may not exist.
		if (!file.exists()) {
			file.mkdir();
		}

		return sdPath;
	}

	private void setMediaPath() {
		// Without an application context no cache or files path is sent to native code.
		if (Global.g().getAppContext() != null) {
			String cachePath = Global.g().getAppContext()
					.getCacheDir().getAbsolutePath()
					+ "/";
			Log.d("QGDir", "cachePath=" + cachePath);
			this.setCachePath(cachePath);

			String filesPath = Global.g().getAppContext()
					.getFilesDir().getAbsolutePath()
					+ "/";
			Log.d("QGDir", "filesPath=" + filesPath);
			this.setWritablePath(filesPath);
			// The files directory serves as both the writable path and the app path.
			this.setAppPath(filesPath);
		}
	}

	private void registerSDMonitor() {
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
		// Media broadcasts carry a file URI, so the filter needs the file scheme to match them.
		intentFilter.addDataScheme("file");
		try {
			Global.g()
					.getAppContext()
					.registerReceiver(this, intentFilter);

		} catch (Exception e) {

		}
	}

	public static QGDir g() {
		// Double-checked creation under lock, so concurrent first calls build a single instance.
		if (null == instance) {
			synchronized (lock) {
				if (null == instance) {
					instance = new QGDir();
				}
			}
		}
		return instance;
	}

	/** Notified when the SD card state changes. */
	public void onReceive(Context context, Intent intent) {
		// Every action other than a mount, including eject and shared, is reported as storage
		// absent.
		if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
			this.setSDPath(getSdpath() + "/");
			notifySDState(true);
		} else {
			notifySDState(false);
		}
	}

	private native static void setWritablePath(String path);

	private native static void setCachePath(String path);

	private native static void notifySDState(boolean isPresent);

	private native static void setAppPath(String path);

	/// Set SD path
	private native static void setSDPath(String strPath);
}
