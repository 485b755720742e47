/*
 * The activity, the open dialog, the listener and the close message all live in static fields, so
 * only one page is tracked at a time and init must run before openWebWithConfig. openWebWithConfig
 * builds the layout, resets the close message and shows a full-screen dialog. While the page is
 * open, setCloseMsg can change the message; closeWeb then dismisses the dialog, clears it and
 * passes the message to OnClose. Button clicks only report an action, and closing is left to the
 * listener.
 */
package com.tencent.msdk.webviewx.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.msdk.realnameauth.model.ButtonInfo;
import com.tencent.msdk.realnameauth.model.WebveiwFrameRet;

/**
 * A full-screen web page over the activity given to init, framed as its WebveiwFrameRet says: a
 * title bar with the page's title and the configured buttons, whose click hands the button's action
 * to the listener. closeWeb (or the back key) closes it and hands the close message to OnClose.
 */
public class MSDKWeb {
	public interface WebEventLisenter {
		void OnClose(String msgContent);

		void OnClick(int viewId);
	}

	private static Activity activity;
	private static Dialog dialog;
	private static WebEventLisenter listener;
	private static String closeMsg = "";

	public static void init(Activity act) {
		activity = act;
	}

	public static void openWebWithConfig(String url, WebveiwFrameRet frame, WebEventLisenter lisenter) {
		// The listener and the freshly cleared close message belong to this page, so a message set
		// for an earlier page does not carry over.
		listener = lisenter;
		closeMsg = "";
		LinearLayout page = new LinearLayout(activity);
		page.setOrientation(LinearLayout.VERTICAL);
		// The title view is created even when the bar is hidden, so the chrome client below can
		// always set the title without a null check.
		final TextView title = new TextView(activity);
		if (frame.showTitleBar) {
			LinearLayout bar = new LinearLayout(activity);
			title.setVisibility(frame.showTitle ? View.VISIBLE : View.GONE);
			bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			for (final ButtonInfo info : frame.buttons) {
				Button button = new Button(activity);
				button.setId(info.buttonId);
				button.setText(info.name);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes the configured action, not the button's id, even though the
						// interface calls it viewId.
						listener.OnClick(info.action);
					}
				});
				bar.addView(button);
			}
			page.addView(bar);
		}
		WebView web = new WebView(activity);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient());
		web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String text) {
				title.setText(text);
			}
		});
		web.loadUrl(url);
		// A height of 0 with weight 1 lets the web view fill whatever height the title bar leaves.
		page.addView(web, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		dialog.setContentView(page);
		// The back key cancels the dialog, and sending that cancel through closeWeb makes it
		// report OnClose just like an explicit close.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				closeWeb();
			}
		});
		dialog.show();
	}

	public static void setCloseMsg(String msg) {
		closeMsg = msg;
	}

	public static String getCloseMsg() {
		return closeMsg;
	}

	public static void closeWeb() {
		// With this guard, only the first of several calls reports OnClose; later calls return at
		// once.
		if (dialog == null) {
			return;
		}
		dialog.dismiss();
		// Cleared before OnClose, so a listener that opens another page from OnClose keeps that
		// new dialog.
		dialog = null;
		listener.OnClose(closeMsg);
	}
}
