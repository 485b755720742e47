/*
 * Tests ViewManager.recvMessage, the entry point for engine messages, by checking which view each
 * view name reaches. The web view, notice alert and real-name views start activities; the tests
 * build those activities from the recorded intents. Later send and finish messages reach them
 * either as new intents or directly. Replies to the engine are read from Engine's recorded
 * ViewManager.sendToNative calls.
 */
package com.tencent.msdk.framework.msdkview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jaltalio.jjddz.JJDDZ;
import com.tencent.msdk.NameAuthActivity;
import com.tencent.msdk.notice.AlertMsgActivity;
import com.tencent.msdk.sdkwrapper.wx.WXQrCodeLoginRefactor;
import com.tencent.msdk.webview.WebViewActivity;
import com.tencent.smtt.sdk.QbSdk;

import engine.Engine;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import testing.Game;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
	static final String START = "method_start_view";
	static final String SEND = "method_send_event";
	static final String FINISH = "method_finish_view";
	/**
	 * JUnit creates a new instance for each test, so every test gets a freshly started game from
	 * this initializer.
	 */
	JJDDZ game = Game.start();

	/**
	 * The info argument is stored as a string value, so JSON info travels as a string inside the
	 * outer JSON.
	 */
	static void msg(String name, String method, String info) throws Exception {
		ViewManager.getInstance().recvMessage(new JSONObject().put("view_name", name)
				.put("view_method_name", method).put("view_event_info", info).toString());
	}

	Intent next() {
		return shadowOf(game).getNextStartedActivity();
	}

	/**
	 * A negative index returns the content view's first child; otherwise it returns a child of
	 * that view. For example, child(alert, 1) is the second view in the alert's root layout.
	 */
	static View child(Activity activity, int index) {
		View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		return index < 0 ? view : ((ViewGroup) view).getChildAt(index);
	}

	/**
	 * Number of ViewManager.sendToNative calls the engine has received so far.
	 */
	static int sent() {
		return Engine.of("ViewManager.sendToNative").size();
	}

	/**
	 * webview_close_x5 must both reach the intent extra and set QbSdk.sysWebViewForced. Send and
	 * finish messages arrive as further activity intents that the test passes to newIntent. A send
	 * becomes a JavaScript onMSDKEvent call with the info quoted.
	 */
	@Test
	public void webViewOpensAndHearsMessages() throws Exception {
		msg("view_name_webview", START, "{url:'http://h/p',webview_close_x5:true}");
		Intent intent = next();
		assertTrue(intent.getBooleanExtra("webview_close_x5", false) && QbSdk.sysWebViewForced);
		assertEquals("100000000 wx0000000000000000",
				intent.getStringExtra("qqappid") + " " + intent.getStringExtra("wxappid"));
		ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent)
				.setup();
		WebView webView = (WebView) child(controller.get(), -1);
		assertEquals("http://h/p", shadowOf(webView).getLastLoadedUrl());
		msg("view_name_webview", SEND, "e1");
		controller.newIntent(next());
		assertEquals("javascript:onMSDKEvent(\"e1\")", shadowOf(webView).getLastLoadedUrl());
		msg("view_name_webview", FINISH, "");
		controller.newIntent(next());
		assertTrue(controller.get().isFinishing());
	}

	/**
	 * An empty rollMsg hides the rolling text view instead of removing it. A title with content
	 * starts AlertMsgActivity, and a send updates its content view. An unknown method, a null
	 * name, a null method and an unknown view name all leave the alert open. Only a matching
	 * finish closes it, and a fresh alert also closes from its button1.
	 */
	@Test
	public void noticesRollOrAlertAndHearMessages() throws Exception {
		msg("view_name_notice", START, "{rollMsg:'hi'}");
		ViewGroup content = game.findViewById(android.R.id.content);
		TextView roll = (TextView) content.getChildAt(content.getChildCount() - 1);
		assertEquals("hi", roll.getText().toString());
		msg("view_name_notice", START, "{rollMsg:''}");
		assertEquals(View.GONE, roll.getVisibility());
		msg("view_name_notice", START, "{title:'T',msgContent:'C'}");
		Intent intent = next();
		AlertMsgActivity alert = Robolectric.buildActivity(AlertMsgActivity.class, intent).setup().get();
		assertEquals("T", ((TextView) child(alert, 0)).getText().toString());
		msg("view_name_notice", SEND, "{msgContent:'D'}");
		assertEquals("D", ((TextView) child(alert, 1)).getText().toString());
		msg("view_name_notice", "method_x", "");
		msg(null, FINISH, "");
		msg("view_name_notice", null, "");
		msg("view_name_none", FINISH, "");
		assertFalse(alert.isFinishing());
		msg("view_name_notice", FINISH, "");
		assertTrue(alert.isFinishing());
		alert = Robolectric.buildActivity(AlertMsgActivity.class, intent).setup().get();
		alert.findViewById(android.R.id.button1).performClick();
		assertTrue(alert.isFinishing());
	}

	/**
	 * show_type 9 makes the view report flag 0 with an empty desc through sendToNative and then
	 * finish itself.
	 */
	@Test
	public void realNameViewReportsToEngine() throws Exception {
		msg("view_name_real_name_auth", START,
				"{platform:2,openid:'o',extInfo:{serial_number:'s',prajnaExt:{show_type:9}}}");
		NameAuthActivity view = Robolectric.buildActivity(NameAuthActivity.class, next()).setup().get();
		Game.idle();
		assertEquals("{\"view_name\":\"view_name_real_name_auth\",\"view_method_name\":\"method_send_event\","
				+ "\"view_event_info\":\"{\\\"flag\\\":0,\\\"desc\\\":\\\"\\\"}\"}",
				Engine.last("ViewManager.sendToNative").args[0]);
		assertTrue(view.isFinishing());
	}

	/**
	 * Only the qrcode view name reaches the WeChat QR login; empty and unknown names start no
	 * activity.
	 */
	@Test
	public void qrCodeReachesLoginOthersAreLogged() throws Exception {
		msg("view_name_qrcode", START, "q1");
		msg("", START, "x");
		msg("view_name_what", START, "x");
		assertEquals("[q1]", WXQrCodeLoginRefactor.getInstance().started.toString());
		assertNull(next());
	}

	/**
	 * The positive button reports switch_local and the neutral button switch_launch. Neither
	 * cancelling the dialog nor sendMessage("") sends anything, so the count stays at 2. Once the
	 * game is finishing, a new message shows no new dialog.
	 */
	@Test
	public void diffAccountChoiceReachesEngine() throws Exception {
		String message = "{\"view_name\":\"view_name_diffaccount\",\"view_method_name\":\"method_send_event\","
				+ "\"view_event_info\":\"{\\\"req_type\\\":\\\"switch_";
		int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL};
		String[] types = {"local", "launch"};
		for (int i = 0; i < 2; i++) {
			msg("view_name_diffaccount", SEND, "");
			ShadowAlertDialog.getLatestAlertDialog().getButton(buttons[i]).performClick();
			Game.idle();
			assertEquals(message + types[i] + "\\\"}\"}", Engine.last("ViewManager.sendToNative").args[0]);
		}
		msg("view_name_diffaccount", SEND, "");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.cancel();
		ViewManager.getInstance().sendMessage("");
		assertEquals(2, sent());
		game.finish();
		msg("view_name_diffaccount", SEND, "");
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}
}
