/*
 * Hosts the game: onCreate stacks the engine's GL view, a loading overlay and the intro movie
 * view, and publishes the activity in the static instance that the engine-called static methods
 * use. Those methods move view work onto the UI thread, while the network, installed-app and
 * vibration queries run on the calling thread. Pause and resume are passed on to the web views, to
 * a live downloader and to the platform SDK's task timers.
 */
package com.jaltalio.jjddz;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.ViewGroup;

import com.jaltalio.jjddz.web.LoadingNode;
import com.jaltalio.jjddz.web.WebViewManager;
import com.jaltalio.mic.IDownloadStatusCallback;
import com.jaltalio.mic.jjddzDownloader;
import com.tencent.msdk.framework.MSDKEnv;
import com.tencent.msdk.framework.permission.PermissionChecker;
import com.tencent.msdk.framework.task.TaskManager;
import com.tencent.msdk.framework.task.TinyTaskManager;
import com.tencent.qgame.apn.Global;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.IMoviePlayOverCallback;
import org.cocos2dx.lib.VideoSurfaceView;

/**
 * The game's activity: the engine's GL view, the intro movie over it, and the loading overlay.
 * Its static methods are called by the engine.
 */
public class JJDDZ extends Activity implements IDownloadStatusCallback, IMoviePlayOverCallback {
	/**
	 * Set in onCreate; every static method below dereferences it, so none may be called before the
	 * activity is created.
	 */
	public static JJDDZ instance = null;

	private static final long VIBRATE_MS = 300;

	private Cocos2dxGLSurfaceView mGLView;
	private VideoSurfaceView mMovieView;
	private LoadingNode mLoadingNode;
	private jjddzDownloader mDownloader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		MSDKEnv.getInstance().init(this);

		// The GL view is the content; each view added after it with addContentView is drawn above
		// it, so the movie ends up on top of the loading overlay.
		mGLView = new Cocos2dxGLSurfaceView(this);
		setContentView(mGLView);
		Global.g().init(this, mGLView);

		mLoadingNode = new LoadingNode(this);
		addContentView(mLoadingNode, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Passing this activity as the last argument makes it the callback for OnMoviePlayOver.
		mMovieView = new VideoSurfaceView(this, Global.GetScreenWidth(), Global.GetScreenHeight(), this);
		mMovieView.setTag("VideoSurfaceView");
		addContentView(mMovieView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onPause() {
		super.onPause();
		WebViewManager.getInstance().onPause();
		// A downloader exists only between downloadApk and its cancellation, hence the null check.
		if (mDownloader != null) {
			mDownloader.onPause();
		}
		TaskManager.getInstance().stopTimer();
		TinyTaskManager.getInstance().stopTimer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		WebViewManager.getInstance().onResume();
		if (mDownloader != null) {
			mDownloader.onResume();
		}
		TaskManager.getInstance().startTimer();
		TinyTaskManager.getInstance().startTimer();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		PermissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void OnMoviePlayOver() {
		// The view is removed on the UI thread whatever thread calls this; nulling mMovieView
		// makes a second call do nothing.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mMovieView != null) {
					ViewGroup parent = (ViewGroup) mMovieView.getParent();
					if (parent != null) {
						parent.removeView(mMovieView);
					}
					mMovieView = null;
				}
			}
		});
	}

	@Override
	public void onDownloadCancelled() {
		// Dropping the reference stops onPause and onResume from being forwarded to a cancelled
		// download.
		mDownloader = null;
	}

	/** The engine asks for a new APK: download it, with its progress dialog, and install it. */
	public static void downloadApk(final String url) {
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Made on the UI thread; a second request replaces the reference to the earlier
				// downloader.
				instance.mDownloader = new jjddzDownloader(instance, url);
			}
		});
	}

	public static void showLoading(final int x, final int y, final int width, final int height) {
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				instance.mLoadingNode.setPositionAndSize(x, y, width, height);
				instance.mLoadingNode.show();
			}
		});
	}

	public static void hideLoading() {
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				instance.mLoadingNode.hide();
			}
		});
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		// False when the service is missing, when there is no active network, or when it is not
		// connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean IsAppInstalled(String packageName) {
		try {
			// Flags 0 asks for no extra info, because only whether the lookup succeeds matters;
			// NameNotFoundException means not installed.
			instance.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void playVibrate() {
		Vibrator vibrator = (Vibrator) instance.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			// Vibrates for VIBRATE_MS, 300 ms; without a vibrator service nothing happens.
			vibrator.vibrate(VIBRATE_MS);
		}
	}
}
