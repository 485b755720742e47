/*
 * Robolectric tests for the app's APK download flow. The shadow DownloadManager only records
 * requests, so the test sets each request's status itself and writes the downloaded file into the
 * app's external files directory. A completion broadcast then makes the game act on it. Most tests
 * call download to create request 0 and wait for the progress dialog, then finish to complete it.
 * They then check which install activity starts, what applying a bsdiff patch produces, or which
 * retry message or cleanup follows.
 */
package com.jaltalio.mic;

import static android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE;
import static android.app.DownloadManager.EXTRA_DOWNLOAD_ID;
import static android.app.DownloadManager.STATUS_FAILED;
import static android.app.DownloadManager.STATUS_SUCCESSFUL;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Environment.MEDIA_MOUNTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;
import static org.robolectric.shadows.ShadowInstrumentation.getInstrumentation;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.jaltalio.jjddz.JJDDZ;
import com.tencent.qqgame.qqlord.R;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import testing.Game;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
	private static final String URL = "http://localhost:1/";
	private JJDDZ game;
	private ShadowDownloadManager downloadManager;
	private ShadowDownloadManager.ShadowRequest request;

	@Before
	public void start() {
		game = Game.start();
	}

	/**
	 * Mounts external storage first; without that, downloadApk shows the storage error instead, as
	 * showsRetryDialogOnFailures checks. The request's description carries the file name, and its
	 * destination must be that file in the external files directory. Reporting 40 of 100 bytes and
	 * waiting for the dialog's percent view to show that text proves the game's progress polling
	 * has read the shadow request.
	 */
	private void download(String name) throws Exception {
		ShadowEnvironment.setExternalStorageState(MEDIA_MOUNTED);
		JJDDZ.downloadApk(URL + name);
		downloadManager = shadowOf(game.getSystemService(DownloadManager.class));
		request = shadowOf(downloadManager.getRequest(0));
		assertEquals(Uri.fromFile(file(request.getDescription().toString())), request.getDestination());
		request.setTotalSize(100);
		request.setBytesSoFar(40);
		until("已下载: 40/100", new Supplier<String>() {
			@Override
			public String get() {
				return ((TextView) getLatestAlertDialog().findViewById(R.id.percent)).getText().toString();
			}
		});
	}

	/**
	 * Tries up to 500 times with a 10 ms sleep and a Game.idle between tries, about 5 seconds in
	 * all. The final assertEquals then fails with the last text seen if it never matched.
	 */
	private static void until(String want, Supplier<String> got) throws Exception {
		for (int i = 0; i < 500 && !want.equals(got.get()); i++) {
			Thread.sleep(10);
			Game.idle();
		}
		assertEquals(want, got.get());
	}

	private static String retryText() {
		return String.valueOf(shadowOf(getLatestAlertDialog()).getMessage());
	}

	/**
	 * Files are resolved in the external files directory with a null type, the same directory the
	 * destination check in download uses.
	 */
	private static File file(String name) {
		return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
	}

	/**
	 * A null payload leaves no file behind, which exercises the missing-file path. The broadcast
	 * names download id 0, so it only completes the first request. Idling afterwards lets the
	 * receiver run on the main looper.
	 */
	private void finish(String name, byte[] data) throws Exception {
		request.setStatus(STATUS_SUCCESSFUL);
		if (data != null) {
			Files.write(file(name).toPath(), data);
		}
		game.sendBroadcast(new Intent(ACTION_DOWNLOAD_COMPLETE).putExtra(EXTRA_DOWNLOAD_ID, 0L));
		Game.idle();
	}

	/**
	 * Each call consumes the next started activity and joins its action, data URI and MIME type
	 * into one string; it returns null when nothing was started.
	 */
	private String started() {
		Intent intent = shadowOf(game).getNextStartedActivity();
		return intent == null ? null : intent.getAction() + intent.getDataString() + intent.getType();
	}

	/**
	 * Pausing before completion shows that the install is held back: no activity starts until the
	 * game resumes.
	 */
	@Test
	public void installsFullPackageOnResume() throws Exception {
		download("JJDDZ.apk");
		getInstrumentation().callActivityOnPause(game);
		finish("JJDDZ.apk", new byte[1]);
		assertNull(started());
		getInstrumentation().callActivityOnResume(game);
		assertEquals(Intent.ACTION_VIEW + "file://" + file("JJDDZ.apk") + "application/vnd.android.package-archive",
				started());
	}

	/**
	 * The diff package's request URL gets a prefix and a query string. The patch turns the
	 * installed APK into a copy one byte longer. After completion the game must apply it, write
	 * the result under the nested path and start installing that file.
	 */
	@Test
	public void patchesDiffPackage() throws Exception {
		download("p.apk");
		assertTrue(request.getUri().toString().startsWith(URL + "10000144_p.apk?"));
		byte[] old = Files.readAllBytes(new File(game.getApplicationInfo().sourceDir).toPath());
		byte[] updated = Arrays.copyOf(old, old.length + 1);
		ByteArrayOutputStream patch = new ByteArrayOutputStream();
		Diff.diff(old, updated, patch);
		File patched = file("Tencent/JaltaLio/jjddz/JJDDZ.apk");
		finish("10000144_p.apk", patch.toByteArray());
		assertTrue(started().contains("file://" + patched));
		assertArrayEquals(updated, Files.readAllBytes(patched.toPath()));
	}

	/**
	 * Storage is not mounted yet, so the first downloadApk fails with the storage message.
	 * Completing without a file gives the re-download prompt. Its positive button creates request
	 * 1, and failing that request produces the unknown-error message asynchronously, which is why
	 * until is needed.
	 */
	@Test
	public void showsRetryDialogOnFailures() throws Exception {
		JJDDZ.downloadApk(URL + "JJDDZ.apk");
		assertEquals("下载失败，sd卡当前不存在或不可写。", retryText());
		download("JJDDZ.apk");
		finish("JJDDZ.apk", null);
		assertEquals("安装文件不存在，重新下载？", retryText());
		getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
		Game.idle();
		shadowOf(downloadManager.getRequest(1)).setStatus(STATUS_FAILED);
		until("下载失败，未知错误", new Supplier<String>() {
			@Override
			public String get() {
				return retryText();
			}
		});
	}

	/**
	 * A one-byte patch cannot be applied, and it leads to the same re-download prompt as a missing
	 * file.
	 */
	@Test
	public void offersRetryWhenPatchFails() throws Exception {
		download("p.apk");
		finish("10000144_p.apk", new byte[1]);
		assertEquals("安装文件不存在，重新下载？", retryText());
	}

	/**
	 * The negative button on the progress dialog removes the request and deletes the partly
	 * written file.
	 */
	@Test
	public void cancelRemovesDownloadAndFile() throws Exception {
		download("JJDDZ.apk");
		Files.write(file("JJDDZ.apk").toPath(), new byte[1]);
		getLatestAlertDialog().getButton(BUTTON_NEGATIVE).performClick();
		Game.idle();
		assertEquals(0, downloadManager.getRequestCount());
		assertFalse(file("JJDDZ.apk").exists());
	}
}
