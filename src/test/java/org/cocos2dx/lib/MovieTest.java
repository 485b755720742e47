package org.cocos2dx.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.*;
import com.jaltalio.jjddz.JJDDZ;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import testing.Game;

@RunWith(RobolectricTestRunner.class)
public class MovieTest {
	@Test
	public void playsIntroMovieThenRemovesIt() throws Exception {
		DataSource.setFileDescriptorTransform((fd, at) -> "@" + at);
		JJDDZ game = Game.start();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("@" + game.getAssets()
				.openFd("image/Movie/tencent-hgame.mp4").getStartOffset()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		ViewGroup root = game.findViewById(android.R.id.content);
		VideoSurfaceView movie = (VideoSurfaceView) root.getChildAt(root.getChildCount() - 1);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(movie).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
		}
		shadowOf(movie.mediaPlayer).invokePreparedListener();
		assertTrue(movie.mediaPlayer.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(movie.getParent());
	}
}
