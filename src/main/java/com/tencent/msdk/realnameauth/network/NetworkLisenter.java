package com.tencent.msdk.realnameauth.network;

/**
 * Hears the answer of a request sent through a NetworkInterface.
 */
public interface NetworkLisenter {
	/** The server answered: its body and HTTP status. */
	void onSuccess(String response, int statusCode);

	/** The server could not be reached. */
	void onFailure(String content, int respCode);
}
