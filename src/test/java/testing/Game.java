package testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jaltalio.jjddz.JJDDZ;

import engine.Engine;

import org.robolectric.Robolectric;

/** Starts the game as Android would and runs what it posted. */
public class Game {
	public static JJDDZ start() {
		Engine.calls.clear();
		return Robolectric.buildActivity(JJDDZ.class).setup().get();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
