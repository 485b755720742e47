/*
 * Starts the game under Robolectric and checks the directory paths it hands to the engine's
 * recorded calls. The cache directory and the files directory each end with a slash, and the files
 * directory serves as both the writable path and the app path. A storage-state notice must also
 * have been sent.
 */
package com.jaltalio.jjddz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import engine.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Game;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startsTheGameAndTellsTheEngineItsPaths() {
		JJDDZ game = Game.start();
		assertSame(game, JJDDZ.instance);
		assertEquals(game.getCacheDir().getAbsolutePath() + "/", Engine.last("QGDir.setCachePath").args[0]);
		assertEquals(game.getFilesDir().getAbsolutePath() + "/", Engine.last("QGDir.setWritablePath").args[0]);
		assertEquals(game.getFilesDir().getAbsolutePath() + "/", Engine.last("QGDir.setAppPath").args[0]);
		assertNotNull(Engine.last("QGDir.notifySDState"));
	}
}
