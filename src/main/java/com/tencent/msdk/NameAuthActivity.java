package com.tencent.msdk;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.msdk.framework.mlog.MLog;
import com.tencent.msdk.framework.msdkview.ViewManager;
import com.tencent.msdk.realnameauth.RealNameAuthListener;
import com.tencent.msdk.realnameauth.RealNameAuthManager;

import org.json.JSONObject;

/**
 * The real-name view: runs the authentication with the platform, openid, accessToken, nickName and
 * extInfo of its start info, reports {"flag":..,"desc":..} to the engine for view_name_real_name_auth,
 * and finishes.
 */
public class NameAuthActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			JSONObject info = new JSONObject(getIntent().getStringExtra(ViewManager.VIEW_METHOD_START_VIEW));
			RealNameAuthManager.getInstance().StartRealNameAuth(this, info.optInt("platform"), info.optString("openid"),
					info.optString("accessToken"), info.optString("nickName"), info.optString("extInfo"),
					new RealNameAuthListener() {
						@Override
						public void onRealNameAuthFinished(int flag, String desc) {
							ViewManager.getInstance().sendEvent("view_name_real_name_auth", ViewManager.VIEW_METHOD_SEND_EVENT,
									"{\"flag\":" + flag + ",\"desc\":" + JSONObject.quote(desc) + "}");
							finish();
						}
					});
		} catch (Exception e) {
			MLog.e(e);
			finish();
		}
	}
}
