package com.tencent.msdk.realnameauth.model;

import com.tencent.msdk.realnameauth.tool.PluginUtil;
import com.tencent.msdk.webviewx.tools.WebviewFrameRetHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The platform server's configuration of the real-name authentication. The server answers
 * {"ret":0,"msg":"...","body":{"show_type":n,"webview_frame":{url, show_titlebar, show_title, buttons}}}.
 */
public class CloudParameters {
	/** the server's result code, 0 on success; -1 until an answer was read */
	public int ret = -1;
	/** 1 high-risk dialog, 2 web page, 3 the engine's own view; anything else needs no authentication */
	public int showType = 0;
	public WebveiwFrameRet webveiwFrameRet = null;

	/** Reads the server's whole answer. */
	public void parseJson(String response) {
		try {
			JSONObject answer = new JSONObject(response);
			ret = answer.getInt("ret");
			parseJsonOnlyBody(answer.optString("body"));
		} catch (JSONException e) {
			PluginUtil.logError("parseJson fail: " + e);
		}
	}

	/** Reads the body of the answer: the show type and the page's frame. */
	public void parseJsonOnlyBody(String body) {
		try {
			JSONObject obj = new JSONObject(body);
			showType = obj.optInt("show_type");
			webveiwFrameRet = WebviewFrameRetHelper.json2WebveiwFrameRet(obj.optString("webview_frame"));
		} catch (JSONException e) {
			PluginUtil.logError("parseJsonOnlyBody fail: " + e);
		}
	}
}
