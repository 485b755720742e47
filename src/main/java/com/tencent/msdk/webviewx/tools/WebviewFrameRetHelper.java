/*
 * Turns a JSON string into a WebveiwFrameRet by copying the url, two "1"-style flags and an
 * optional buttons array into ButtonInfo entries; malformed JSON prints a stack trace and returns
 * null.
 */
package com.tencent.msdk.webviewx.tools;

import com.tencent.msdk.realnameauth.model.ButtonInfo;
import com.tencent.msdk.realnameauth.model.WebveiwFrameRet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebviewFrameRetHelper {
	public static WebveiwFrameRet json2WebveiwFrameRet(String strContent) {
		WebveiwFrameRet retInfo = null;
		try {
			JSONObject propsObj = new JSONObject(strContent);
			retInfo = new WebveiwFrameRet();
			retInfo.openurl = propsObj.optString("url");
			// A missing or empty show_titlebar keeps the title bar shown, while "0" or "yes" both
			// hide it.
			retInfo.showTitleBar = boolFromString(
					propsObj.optString("show_titlebar"), true);
			retInfo.showTitle = boolFromString(
					propsObj.optString("show_title"), false);

			JSONArray buttonsConfig = propsObj.optJSONArray("buttons");
			// Empties the list before filling it, so only buttons from this JSON remain.
			retInfo.buttons.clear();

			JSONObject buttonJson;
			int buttonId = 0;
			int action = 0;
			String name = "";
			// A missing or non-array "buttons" value gives null, which ends the loop at once.
			for (int i = 0; buttonsConfig != null && i < buttonsConfig.length(); i++) {
				buttonJson = buttonsConfig.optJSONObject(i);
				if (buttonJson != null) {
					// Absent fields read as 0 or an empty name.
					buttonId = buttonJson.optInt("buttonId");
					action = buttonJson.optInt("action");
					name = buttonJson.optString("name");
					retInfo.buttons.add(new ButtonInfo(name, action, buttonId));
				}
			}
			return retInfo;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	// An empty value yields the default; otherwise only "1" counts as true.
	private static boolean boolFromString(String value, boolean def) {
		if (value == null || value.length() == 0)
			return def;
		return "1".equals(value);
	}
}
