/*
 * setUrl and setBody fill two fields that send reads later from a new thread, so both must be
 * called before send. send posts the body as UTF-8 JSON and reads the whole answer. It then
 * reports through onSuccess even when the HTTP status is an error, and keeps onFailure for
 * exceptions such as an unreachable host or a URL that could not be built.
 */
package com.tencent.msdk.sdkwrapper.realname;

import com.tencent.msdk.framework.MSDKEnv;
import com.tencent.msdk.realnameauth.network.NetworkInterface;
import com.tencent.msdk.realnameauth.network.NetworkLisenter;
import com.tencent.msdk.realnameauth.tool.PluginUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts a real-name request to the platform server (the settings' address plus the path, with
 * platform and openid in the query) on its own thread, and answers with the server's body and status.
 */
public class NetworkV3Impl implements NetworkInterface {
	private String url;
	private String body = "";

	@Override
	public void setUrl(String path, int platform, String openid) {
		try {
			// The openid goes through String.valueOf first, so a null openid is sent as the text
			// null instead of failing; if this step throws, url keeps its earlier value.
			url = MSDKEnv.getInstance().msdkUrl + path + "?platform=" + platform
					+ "&openid=" + URLEncoder.encode(String.valueOf(openid), "UTF-8");
		} catch (Exception e) {
			PluginUtil.logError("setUrl fail: " + e);
		}
	}

	@Override
	public void setBody(String body) {
		this.body = body;
	}

	@Override
	public void send(final NetworkLisenter listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/json");
					OutputStream out = conn.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
					int status = conn.getResponseCode();
					// HttpURLConnection keeps the body of a status of 400 or above in the error
					// stream, and getInputStream throws for such statuses; for example, a 500
					// answer is read from getErrorStream and still reaches onSuccess with status
					// 500.
					InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
					ByteArrayOutputStream answer = new ByteArrayOutputStream();
					if (in != null) {
						byte[] buf = new byte[4096];
						// read returns -1 at the end of the stream, and the condition also ends
						// the loop on 0.
						for (int n; (n = in.read(buf)) > 0;) {
							answer.write(buf, 0, n);
						}
						in.close();
					}
					listener.onSuccess(answer.toString("UTF-8"), status);
				} catch (Exception e) {
					PluginUtil.logError("send fail: " + e);
					// -1 stands in the status place because no HTTP status was received.
					listener.onFailure(String.valueOf(e), -1);
				} finally {
					// Runs on success and on failure alike, after the listener has been answered.
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}
}
