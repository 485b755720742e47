package com.tencent.msdk.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.msdk.framework.mlog.MLog;
import com.tencent.msdk.framework.msdkview.ViewManager;

import org.json.JSONObject;

/**
 * The platform's web view: shows the page its start info names ({"url":...}). An intent with the
 * method_finish_view extra finishes it; one with method_send_event hands the event to the page's
 * onMSDKEvent(event).
 */
public class WebViewActivity extends Activity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		handle(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handle(intent);
	}

	private void handle(Intent intent) {
		if (intent.hasExtra(ViewManager.VIEW_METHOD_FINISH_VIEW)) {
			finish();
		} else if (intent.hasExtra(ViewManager.VIEW_METHOD_SEND_EVENT)) {
			String event = intent.getStringExtra(ViewManager.VIEW_METHOD_SEND_EVENT);
			webView.loadUrl("javascript:onMSDKEvent(" + JSONObject.quote(event) + ")");
		} else {
			try {
				webView.loadUrl(new JSONObject(intent.getStringExtra(ViewManager.VIEW_METHOD_START_VIEW)).getString("url"));
			} catch (Exception e) {
				MLog.e(e);
			}
		}
	}
}
