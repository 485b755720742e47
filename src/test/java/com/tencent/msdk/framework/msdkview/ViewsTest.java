package com.tencent.msdk.framework.msdkview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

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
	static final String S = "method_start_view", E = "method_send_event", F = "method_finish_view";
	JJDDZ g = Game.start();

	static void msg(String name, String method, String info) throws Exception {
		ViewManager.getInstance().recvMessage(new JSONObject().put("view_name", name)
				.put("view_method_name", method).put("view_event_info", info).toString());
	}

	Intent next() {
		return shadowOf(g).getNextStartedActivity();
	}

	static View child(android.app.Activity a, int i) {
		View v = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		return i < 0 ? v : ((ViewGroup) v).getChildAt(i);
	}

	static int sent() {
		return Engine.of("ViewManager.sendToNative").size();
	}

	@Test
	public void webViewOpensAndHearsMessages() throws Exception {
		msg("view_name_webview", S, "{url:'http://h/p',webview_close_x5:true}");
		Intent i = next();
		assertTrue(i.getBooleanExtra("webview_close_x5", false) && QbSdk.sysWebViewForced);
		assertEquals("100000000 wx0000000000000000", i.getStringExtra("qqappid") + " " + i.getStringExtra("wxappid"));
		ActivityController<WebViewActivity> c = Robolectric.buildActivity(WebViewActivity.class, i).setup();
		WebView w = (WebView) child(c.get(), -1);
		assertEquals("http://h/p", shadowOf(w).getLastLoadedUrl());
		msg("view_name_webview", E, "e1");
		c.newIntent(next());
		assertEquals("javascript:onMSDKEvent(\"e1\")", shadowOf(w).getLastLoadedUrl());
		msg("view_name_webview", F, "");
		c.newIntent(next());
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void noticesRollOrAlertAndHearMessages() throws Exception {
		msg("view_name_notice", S, "{rollMsg:'hi'}");
		ViewGroup content = g.findViewById(android.R.id.content);
		TextView roll = (TextView) content.getChildAt(content.getChildCount() - 1);
		assertEquals("hi", roll.getText().toString());
		msg("view_name_notice", S, "{rollMsg:''}");
		assertEquals(View.GONE, roll.getVisibility());
		msg("view_name_notice", S, "{title:'T',msgContent:'C'}");
		Intent i = next();
		AlertMsgActivity a = Robolectric.buildActivity(AlertMsgActivity.class, i).setup().get();
		assertEquals("T", ((TextView) child(a, 0)).getText().toString());
		msg("view_name_notice", E, "{msgContent:'D'}");
		assertEquals("D", ((TextView) child(a, 1)).getText().toString());
		msg("view_name_notice", "method_x", "");
		msg(null, F, "");
		msg("view_name_notice", null, "");
		msg("view_name_none", F, "");
		assertFalse(a.isFinishing());
		msg("view_name_notice", F, "");
		assertTrue(a.isFinishing());
		a = Robolectric.buildActivity(AlertMsgActivity.class, i).setup().get();
		a.findViewById(android.R.id.button1).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void realNameViewReportsToEngine() throws Exception {
		msg("view_name_real_name_auth", S, "{platform:2,openid:'o',extInfo:{serial_number:'s',prajnaExt:{show_type:9}}}");
		NameAuthActivity a = Robolectric.buildActivity(NameAuthActivity.class, next()).setup().get();
		Game.idle();
		assertEquals("{\"view_name\":\"view_name_real_name_auth\",\"view_method_name\":\"method_send_event\","
				+ "\"view_event_info\":\"{\\\"flag\\\":0,\\\"desc\\\":\\\"\\\"}\"}", Engine.last("ViewManager.sendToNative").args[0]);
		assertTrue(a.isFinishing());
	}

	@Test
	public void qrCodeReachesLoginOthersAreLogged() throws Exception {
		msg("view_name_qrcode", S, "q1");
		msg("", S, "x");
		msg("view_name_what", S, "x");
		assertEquals("[q1]", WXQrCodeLoginRefactor.getInstance().started.toString());
		assertNull(next());
	}

	@Test
	public void diffAccountChoiceReachesEngine() throws Exception {
		String m = "{\"view_name\":\"view_name_diffaccount\",\"view_method_name\":\"method_send_event\",\"view_event_info\":\"{\\\"req_type\\\":\\\"switch_";
		int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL};
		String[] types = {"local", "launch"};
		for (int b = 0; b < 2; b++) {
			msg("view_name_diffaccount", E, "");
			ShadowAlertDialog.getLatestAlertDialog().getButton(buttons[b]).performClick();
			Game.idle();
			assertEquals(m + types[b] + "\\\"}\"}", Engine.last("ViewManager.sendToNative").args[0]);
		}
		msg("view_name_diffaccount", E, "");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.cancel();
		ViewManager.getInstance().sendMessage("");
		assertEquals(2, sent());
		g.finish();
		msg("view_name_diffaccount", E, "");
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
	}
}
