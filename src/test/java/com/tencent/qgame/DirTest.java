package com.tencent.qgame;

import static android.content.Intent.*;
import static android.os.Environment.*;
import static com.tencent.qgame.apn.Global.installApk;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.*;
import android.net.Uri;
import com.jaltalio.jjddz.JJDDZ;
import engine.Engine;
import io.sigpipe.jbsdiff.Diff;
import java.io.*;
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

	private String media(String action) {
		Engine.calls.clear();
		game.sendBroadcast(new Intent(action, Uri.fromFile(getExternalStorageDirectory())));
		Game.idle();
		return Engine.calls.toString();
	}

	private String installed() throws Exception {
		Intent i = null;
		for (int n = 0; n < 500 && i == null; n++) {
			Thread.sleep(10);
			i = shadowOf(game).getNextStartedActivity();
		}
		return i.getDataString();
	}

	@Test
	public void sdCardAndInstallApk() throws Exception {
		ShadowEnvironment.setExternalStorageState(MEDIA_MOUNTED);
		game = Game.start();
		File sd = new File(getExternalStorageDirectory(), "HappyGame");
		assertTrue(sd.isDirectory());
		String set = "QGDir.setSDPath[" + sd + "/], QGDir.notifySDState[true]";
		assertTrue(Engine.calls.toString().startsWith("[" + set));
		assertEquals("[QGDir.notifySDState[false]]", media(ACTION_MEDIA_EJECT));
		assertEquals("[" + set + "]", media(ACTION_MEDIA_MOUNTED));

		byte[] old = "old apk".getBytes(), neu = "new apk!".getBytes();
		File o = Files.write(new File(game.getFilesDir(), "o").toPath(), old).toFile(), p = new File(o + ".p");
		try (OutputStream out = new FileOutputStream(p)) {
			Diff.diff(old, neu, out);
		}
		PackageInfo pi = new PackageInfo();
		pi.packageName = "a.b";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.sourceDir = o.getPath();
		shadowOf(game.getPackageManager()).installPackage(pi);
		installApk(o + ".none", "a.b", "full");
		installApk(p.getPath(), "a.b", "patch");
		File n = new File(getExternalStorageDirectory(), "HappyGameInstalls/a.b");
		assertEquals("file://" + n, installed());
		assertArrayEquals(neu, Files.readAllBytes(n.toPath()));
		installApk(o.getPath(), "a.b", "full");
		assertEquals("file://" + o, installed());
		assertNull(shadowOf(game).getNextStartedActivity());
	}
}
