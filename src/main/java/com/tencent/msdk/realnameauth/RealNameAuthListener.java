package com.tencent.msdk.realnameauth;

/**
 * Hears the end of a real-name authentication: flag is one of RealNameAuthManager's FLAG_ values.
 */
public interface RealNameAuthListener {
	void onRealNameAuthFinished(int flag, String desc);
}
