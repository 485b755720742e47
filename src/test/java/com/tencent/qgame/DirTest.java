/*
 * Tests that the game tells the engine its SD-card directory and state at startup and on media
 * broadcasts. It also checks that installApk starts an install activity for either a full APK or
 * one rebuilt from a bsdiff patch. Engine calls are compared as the string form of Engine.calls.
 * Installs are read from the activity's next started intents.
 */
package com.tencent.qgame;

import static android.content.Intent.ACTION_MEDIA_EJECT;
import static android.content.Intent.ACTION_MEDIA_MOUNTED;
import static android.os.Environment.MEDIA_MOUNTED;
import static android.os.Environment.getExternalStorageDirectory;
import static com.tencent.qgame.apn.Global.installApk;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.jaltalio.jjddz.JJDDZ;

import engine.Engine;

import io.sigpipe.jbsdiff.Diff;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import testing.Game;

// Global serves the first game of a JVM only: one method
@RunWith(RobolectricTestRunner.class)
public class DirTest {
	private JJDDZ game;

	/**
	 * Clears the record first, so the result holds only the calls this broadcast caused once the
	 * main looper has run.
	 */
	private String media(String action) {
		Engine.calls.clear();
		game.sendBroadcast(new Intent(action, Uri.fromFile(getExternalStorageDirectory())));
		Game.idle();
		return Engine.calls.toString();
	}

	/**
	 * Polls for up to 5 s because the install intent may arrive after installApk returns. If none
	 * comes, intent stays null and getDataString throws.
	 */
	private String installed() throws Exception {
		Intent intent = null;
		for (int i = 0; i < 500 && intent == null; i++) {
			Thread.sleep(10);
			intent = shadowOf(game).getNextStartedActivity();
		}
		return intent.getDataString();
	}

	@Test
	public void sdCardAndInstallApk() throws Exception {
		// The card is marked mounted before the game starts, so startup already sees it.
		ShadowEnvironment.setExternalStorageState(MEDIA_MOUNTED);
		game = Game.start();
		File sdDir = new File(getExternalStorageDirectory(), "HappyGame");
		assertTrue(sdDir.isDirectory());
		String pathSet = "QGDir.setSDPath[" + sdDir + "/], QGDir.notifySDState[true]";
		// The first recorded calls must be the SD path, with a trailing slash, and then state
		// true. Any calls after them are ignored.
		assertTrue(Engine.calls.toString().startsWith("[" + pathSet));
		assertEquals("[QGDir.notifySDState[false]]", media(ACTION_MEDIA_EJECT));
		// Ejecting records only the false state; mounting again repeats both startup calls
		// exactly.
		assertEquals("[" + pathSet + "]", media(ACTION_MEDIA_MOUNTED));

		// The patch file beside "o" is a jbsdiff diff from the 7-byte old content to the 8-byte
		// new one.
		byte[] oldApk = "old apk".getBytes();
		byte[] newApk = "new apk!".getBytes();
		File oldFile = Files.write(new File(game.getFilesDir(), "o").toPath(), oldApk).toFile();
		File patchFile = new File(oldFile + ".p");
		OutputStream out = new FileOutputStream(patchFile);
		try {
			Diff.diff(oldApk, newApk, out);
		} finally {
			out.close();
		}
		PackageInfo packageInfo = new PackageInfo();
		packageInfo.packageName = "a.b";
		packageInfo.applicationInfo = new ApplicationInfo();
		packageInfo.applicationInfo.sourceDir = oldFile.getPath();
		// Registering a.b with "o" as its source dir gives the patch install an installed APK to
		// patch against.
		shadowOf(game.getPackageManager()).installPackage(packageInfo);
		// A full install of a missing file must start nothing, so the next intent has to come from
		// the patch install.
		installApk(oldFile + ".none", "a.b", "full");
		installApk(patchFile.getPath(), "a.b", "patch");
		// The rebuilt APK is written to HappyGameInstalls/a.b on the card and must hold exactly
		// the new bytes.
		File patched = new File(getExternalStorageDirectory(), "HappyGameInstalls/a.b");
		assertEquals("file://" + patched, installed());
		assertArrayEquals(newApk, Files.readAllBytes(patched.toPath()));
		// A full install opens the given file itself. Afterwards no further activity may be
		// pending.
		installApk(oldFile.getPath(), "a.b", "full");
		assertEquals("file://" + oldFile, installed());
		assertNull(shadowOf(game).getNextStartedActivity());
	}
}
