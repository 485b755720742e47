/*
 * Shadow methods stand in for native engine calls: each builds a name such as "QGDir.setSDPath"
 * and passes it with its arguments to record, which fills the shared calls list that of and last
 * search in order; both restoreApk shadows then delegate to patch.
 */
package engine;

import com.jaltalio.jjddz.pay.QGAndroidPay;
import com.jaltalio.jjddz.web.MyWebChromeClient;
import com.jaltalio.jjddz.web.WebView;
import com.jaltalio.jjddz.web.WestWebViewClient;
import com.jaltalio.mic.jjddzDownloader;
import com.tencent.msdk.framework.task.TaskManager;
import com.tencent.msdk.framework.task.TinyTaskManager;
import com.tencent.msdk.sdkwrapper.lbs.Lbs;
import com.tencent.msdk.sdkwrapper.realname.RealNameWrapper;
import com.tencent.qgame.apn.NetworkTypeTranlate;
import com.tencent.qgame.device.QGDeviceService;
import com.tencent.qgame.dir.InstallApk;
import com.tencent.qgame.dir.QGDir;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lib.VideoSurfaceView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Stand-in for the native game engine (the C++ library the Java side calls through JNI). Each nested
 * class is a Robolectric shadow of a class with native methods: every call is recorded in
 * {@link #calls} (class, method, arguments) and printed. restoreApk really applies the bsdiff patch.
 */
public class Engine {
	public static final class Call {
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args) {
			this.name = name;
			this.args = args;
		}

		@Override
		public String toString() {
			return name + Arrays.toString(args);
		}
	}

	public static final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());

	static void record(String name, Object... args) {
		Call call = new Call(name, args);
		calls.add(call);
		System.out.println("engine <- " + call);
	}

	/** The calls of one method, e.g. "QGDir.setSDPath", in order. */
	public static List<Call> of(String name) {
		List<Call> found = new ArrayList<Call>();
		// Iterating a synchronizedList needs its lock held by hand, so records added from other
		// threads during the scan cannot throw ConcurrentModificationException.
		synchronized (calls) {
			for (Call call : calls) {
				if (call.name.equals(name)) {
					found.add(call);
				}
			}
		}
		return found;
	}

	/** The last call of one method, or null. */
	public static Call last(String name) {
		List<Call> found = of(name);
		return found.isEmpty() ? null : found.get(found.size() - 1);
	}

	/**
	 * Any read, patch or write error is printed and turned into false instead of thrown; a failure
	 * after the output is opened leaves a partial file at newPath.
	 */
	static boolean patch(String oldPath, String newPath, String diffPath) {
		try {
			byte[] old = Files.readAllBytes(new File(oldPath).toPath());
			byte[] diff = Files.readAllBytes(new File(diffPath).toPath());
			OutputStream out = new FileOutputStream(newPath);
			try {
				Patch.patch(old, diff, out);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			System.out.println("engine: restoreApk failed: " + e);
			return false;
		}
	}

	@Implements(QGAndroidPay.class)
	public static class Pay {
		@Implementation
		protected static void payNeedLogin() {
			record("QGAndroidPay.payNeedLogin");
		}

		@Implementation
		protected static void payServiceCallBack(int resultcode, String message, int count, int payChannel,
				String type, int nGoodsType) {
			record("QGAndroidPay.payServiceCallBack", resultcode, message, count, payChannel, type, nGoodsType);
		}
	}

	@Implements(WebView.class)
	public static class Page extends ShadowViewGroup {
		@Implementation
		protected static void NativeCloseWebView() {
			record("WebView.NativeCloseWebView");
		}
	}

	@Implements(WestWebViewClient.class)
	public static class Music {
		@Implementation
		protected static void pauseBackGroundMusic() {
			record("WestWebViewClient.pauseBackGroundMusic");
		}

		@Implementation
		protected static void resumeBackGroundMusic() {
			record("WestWebViewClient.resumeBackGroundMusic");
		}
	}

	@Implements(MyWebChromeClient.class)
	public static class Chrome {
		@Implementation
		protected static void onShareFormWebView(String path, int type) {
			record("MyWebChromeClient.onShareFormWebView", path, type);
		}

		@Implementation
		protected static void saveFakeLinkUrl(String url) {
			record("MyWebChromeClient.saveFakeLinkUrl", url);
		}
	}

	@Implements(jjddzDownloader.class)
	public static class Downloader {
		@Implementation
		protected static boolean restoreApk(String old, String newapk, String diff) {
			record("jjddzDownloader.restoreApk", old, newapk, diff);
			return patch(old, newapk, diff);
		}
	}

	@Implements(InstallApk.class)
	public static class Install {
		@Implementation
		protected static boolean restoreApk(String oldPath, String newPath, String patchPath) {
			record("InstallApk.restoreApk", oldPath, newPath, patchPath);
			return patch(oldPath, newPath, patchPath);
		}
	}

	@Implements(NetworkTypeTranlate.class)
	public static class Network extends ShadowBroadcastReceiver {
		@Implementation
		protected static void onNetworkInfoChange(int networkType, int carrier) {
			record("NetworkTypeTranlate.onNetworkInfoChange", networkType, carrier);
		}

		@Implementation
		protected static void onPingResult(boolean connected) {
			record("NetworkTypeTranlate.onPingResult", connected);
		}
	}

	@Implements(QGDeviceService.class)
	public static class Battery extends ShadowBroadcastReceiver {
		@Implementation
		protected static void OnBetteryChange(int percent) {
			record("QGDeviceService.OnBetteryChange", percent);
		}
	}

	@Implements(QGDir.class)
	public static class Dir extends ShadowBroadcastReceiver {
		@Implementation
		protected static void setWritablePath(String path) {
			record("QGDir.setWritablePath", path);
		}

		@Implementation
		protected static void setCachePath(String path) {
			record("QGDir.setCachePath", path);
		}

		@Implementation
		protected static void notifySDState(boolean isPresent) {
			record("QGDir.notifySDState", isPresent);
		}

		@Implementation
		protected static void setAppPath(String path) {
			record("QGDir.setAppPath", path);
		}

		@Implementation
		protected static void setSDPath(String strPath) {
			record("QGDir.setSDPath", strPath);
		}
	}

	@Implements(VideoSurfaceView.class)
	public static class Movie extends ShadowSurfaceView {
		@Implementation
		protected static void nativeOnMoviePlayCompletion() {
			record("VideoSurfaceView.nativeOnMoviePlayCompletion");
		}
	}

	@Implements(TaskManager.class)
	public static class Task {
		@Implementation
		protected static void runNativeTask() {
			record("TaskManager.runNativeTask");
		}
	}

	@Implements(TinyTaskManager.class)
	public static class TinyTask {
		@Implementation
		protected static void runNativeTinyTask() {
			record("TinyTaskManager.runNativeTinyTask");
		}
	}

	@Implements(className = "com.tencent.msdk.framework.msdkview.ViewManager")
	public static class Views {
		@Implementation
		protected void sendToNative(String message) {
			record("ViewManager.sendToNative", message);
		}
	}

	@Implements(RealNameWrapper.class)
	public static class RealName {
		@Implementation
		protected static void reportData(int type) {
			record("RealNameWrapper.reportData", type);
		}

		@Implementation
		protected static void startRealNameNativeView() {
			record("RealNameWrapper.startRealNameNativeView");
		}
	}

	@Implements(Lbs.class)
	public static class Location {
		@Implementation
		protected static void locationSucceed(int requestCode, double longitude, double latitude,
				String deviceInfo, String cells, String wifis) {
			record("Lbs.locationSucceed", requestCode, longitude, latitude, deviceInfo, cells, wifis);
		}

		@Implementation
		protected static void locationFail(int requestCode, int errorCode) {
			record("Lbs.locationFail", requestCode, errorCode);
		}
	}
}
