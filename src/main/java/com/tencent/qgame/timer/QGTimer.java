package com.tencent.qgame.timer;

import android.opengl.GLSurfaceView;

/**
 * The game's timer, bound to the engine's GL view.
 */
public class QGTimer {
	private static QGTimer instance = new QGTimer();
	private GLSurfaceView mSurface;

	public static QGTimer g() {
		return instance;
	}

	public void init(GLSurfaceView surface) {
		mSurface = surface;
	}
}
