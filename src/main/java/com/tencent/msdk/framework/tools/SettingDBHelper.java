package com.tencent.msdk.framework.tools;

import com.tencent.msdk.db.SettingDBModel;

/**
 * Reads and writes one setting of the platform SDK's settings table.
 */
public class SettingDBHelper {
	public static String get(String key) {
		return new SettingDBModel().get(key);
	}

	public static boolean save(String key, String value) {
		return new SettingDBModel().save(key, value);
	}
}
