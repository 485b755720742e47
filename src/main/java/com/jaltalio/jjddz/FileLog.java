package com.jaltalio.jjddz;

import android.util.Log;

/**
 * The game's log. Levels are those of android.util.Log (Log.DEBUG, Log.INFO, ...).
 */
public class FileLog {
	private static final String TAG = "JJDDZ";

	public static void Print(int level, String msg) {
		Log.println(level, TAG, msg == null ? "null" : msg);
	}
}
