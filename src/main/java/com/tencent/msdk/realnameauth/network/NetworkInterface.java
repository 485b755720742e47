package com.tencent.msdk.realnameauth.network;

/**
 * Sends a request to the platform server; the implementation is loaded by name.
 */
public interface NetworkInterface {
	void setUrl(String path, int platform, String openid);

	void setBody(String body);

	/** Sends the request off the main thread and answers the listener. */
	void send(NetworkLisenter listener);
}
