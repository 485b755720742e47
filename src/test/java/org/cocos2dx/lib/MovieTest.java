/*
 * Tests the intro movie. The game adds a VideoSurfaceView as the last child of its content view,
 * plays a 3-second asset in it, then removes the view, ends the player and tells the engine
 * exactly once. The Robolectric MediaPlayer shadow looks media info up by data source, so asset
 * file descriptors are first mapped to "@offset" strings.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.jaltalio.jjddz.JJDDZ;

import engine.Engine;

import java.io.FileDescriptor;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import testing.Game;

@RunWith(RobolectricTestRunner.class)
public class MovieTest {
	@Test
	public void playsIntroMovieThenRemovesItAndTellsEngine() throws Exception {
		// Turns each asset descriptor into "@" plus its start offset, so the data source the view
		// builds matches the key registered below.
		DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
			@Override
			public String toString(FileDescriptor fd, long offset) {
				return "@" + offset;
			}
		});
		JJDDZ game = Game.start();
		// 3000 ms duration with no preparation delay, so completion falls 3 s of looper time after
		// playback starts.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("@" + game.getAssets()
				.openFd("image/Movie/tencent-hgame.mp4").getStartOffset()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		ViewGroup root = game.findViewById(android.R.id.content);
		VideoSurfaceView movie = (VideoSurfaceView) root.getChildAt(root.getChildCount() - 1);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(movie).getFakeSurfaceHolder();
		// The surface callbacks are run by hand so the view creates and opens its player.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// Preparation is completed by hand; the player must then be playing, with no completion
		// reported yet.
		shadowOf(movie.mediaPlayer).invokePreparedListener();
		MediaPlayer player = movie.mediaPlayer;
		assertTrue(player.isPlaying());
		assertEquals(0, Engine.of("VideoSurfaceView.nativeOnMoviePlayCompletion").size());
		// Advancing the main looper 3 s reaches the end of the 3000 ms movie.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(movie.getParent());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertEquals(1, Engine.of("VideoSurfaceView.nativeOnMoviePlayCompletion").size());
	}
}
