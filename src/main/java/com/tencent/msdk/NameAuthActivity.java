package com.tencent.msdk;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.msdk.framework.MSDKEnv;
import com.tencent.msdk.framework.mlog.MLog;
import com.tencent.msdk.framework.msdkview.ViewManager;
import com.tencent.msdk.realnameauth.RealNameAuthListener;
import com.tencent.msdk.realnameauth.RealNameAuthManager;

import org.json.JSONObject;

/**
 * The real-name view: runs the authentication on the game's activity with the platform, openid,
 * accessToken, nickName and extInfo of its start info, and finishes at once, so that it never covers
 * the game; each result reaches the engine as {"flag":..,"desc":..} for view_name_real_name_auth.
 */
public class NameAuthActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			JSONObject info = new JSONObject(getIntent().getStringExtra(ViewManager.VIEW_METHOD_START_VIEW));
			RealNameAuthManager.getInstance().StartRealNameAuth(MSDKEnv.getInstance().currentActivity,
					info.optInt("platform"), info.optString("openid"), info.optString("accessToken"),
					info.optString("nickName"), info.optString("extInfo"),
					new RealNameAuthListener() {
						@Override
						public void onRealNameAuthFinished(int flag, String desc) {
							ViewManager.getInstance().sendEvent("view_name_real_name_auth", ViewManager.VIEW_METHOD_SEND_EVENT,
									"{\"flag\":" + flag + ",\"desc\":" + JSONObject.quote(desc) + "}");
						}
					});
		} catch (Exception e) {
			MLog.e(e);
		}
		finish();
	}
}
