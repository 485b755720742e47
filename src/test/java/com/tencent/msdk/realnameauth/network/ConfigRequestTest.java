/*
 * Runs ConfigRequest against a local PlatformServer whose status and body each test sets, with
 * MSDKEnv.msdkUrl pointed at that server. The request's callback flag and CloudParameters are
 * checked along with what the server received.
 */
package com.tencent.msdk.realnameauth.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tencent.msdk.framework.MSDKEnv;
import com.tencent.msdk.realnameauth.model.CloudParameters;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.PlatformServer;

import testing.Game;

@RunWith(RobolectricTestRunner.class)
public class ConfigRequestTest {
	PlatformServer server;
	Integer flag;
	CloudParameters got;

	/**
	 * flag is reset so that the loop waits for this call's answer, but got is not reset. A call
	 * that fails therefore leaves the previous parameters in place. The wait lasts about 5 s, and
	 * if no callback arrives, unboxing the null flag throws.
	 */
	int ask(int status, String config) throws Exception {
		server.status = status;
		server.config = config;
		flag = null;
		new ConfigRequest(1, "o1", "{k:1}").execute(new ConfigRequest.ConfigCallback() {
			@Override
			public void callback(int answeredFlag, CloudParameters cloudParameters) {
				flag = answeredFlag;
				got = cloudParameters;
			}
		});
		for (int i = 0; i < 500 && flag == null; i++) {
			Thread.sleep(10);
			Game.idle();
		}
		return flag;
	}

	void serve() throws Exception {
		Game.start();
		server = new PlatformServer();
		MSDKEnv.getInstance().msdkUrl = server.url();
	}

	/**
	 * The query carries platform and openid, and the body holds clientInfo's appId and the extend
	 * JSON parsed as extend1. A body without show_type or buttons still gives flag 0.
	 */
	@Test
	public void answersTheServersConfig() throws Exception {
		serve();
		assertEquals(0, ask(200, "{ret:0,body:{show_type:2,webview_frame:{url:'http://h/a',buttons:[]}}}"));
		assertEquals(2, got.showType);
		assertEquals("http://h/a", got.webveiwFrameRet.openurl);
		assertEquals("platform=1&openid=o1", server.lastQuery);
		JSONObject body = new JSONObject(server.lastBody);
		assertEquals("wx0000000000000000", body.getJSONObject("clientInfo").getString("appId"));
		assertEquals(1, body.getJSONObject("extend1").getInt("k"));
		assertEquals(0, ask(200, "{ret:0,body:{webview_frame:{url:'http://h/b'}}}"));
		assertEquals("http://h/b", got.webveiwFrameRet.openurl);
		assertEquals(0, ask(200, "{ret:0,body:{webview_frame:{url:'http://h/b',buttons:[{name:'ok'}]}}}"));
		assertEquals("ok", got.webveiwFrameRet.buttons.get(0).name);
	}

	/**
	 * An HTTP 500, an empty body and a nonzero ret each give -2 without parameters. A stopped
	 * server gives -1.
	 */
	@Test
	public void serverAndNetworkErrors() throws Exception {
		serve();
		assertEquals(-2, ask(500, "{ret:0}"));
		assertEquals(-2, ask(200, ""));
		assertEquals(-2, ask(200, "{ret:1}"));
		assertNull(got);
		server.stop();
		assertEquals(-1, ask(200, "{ret:0}"));
	}
}
