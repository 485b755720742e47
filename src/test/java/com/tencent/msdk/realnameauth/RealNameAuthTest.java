package com.tencent.msdk.realnameauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jaltalio.jjddz.JJDDZ;
import com.tencent.msdk.NameAuthActivity;
import com.tencent.msdk.framework.msdkview.ViewManager;

import engine.Engine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testing.Game;

@RunWith(RobolectricTestRunner.class)
public class RealNameAuthTest {
	/**
	 * Three buttons with actions 2, 1 and 0; the dialog looks each one up by its buttonId, 1 to 3,
	 * as a view id.
	 */
	static final String FRAME = "{url:'http://h/a',buttons:[{name:'ok',action:'2',buttonId:'1'},"
			+ "{action:'1',buttonId:'2'},{action:'0',buttonId:'3'}]}";
	List<Integer> flags = new ArrayList<Integer>();

	RealNameAuthListener listener = new RealNameAuthListener() {
		@Override
		public void onRealNameAuthFinished(int flag, String desc) {
			flags.add(flag);
		}
	};

	/**
	 * Each call starts a fresh game and idles so the auth dialog appears before it is returned.
	 */
	Dialog start(int showType, String frame) {
		RealNameAuthManager.getInstance().StartRealNameAuth(Game.start(), 2, "o 1", "tk", "nick",
				"{serial_number:'s9',prajnaExt:{show_type:" + showType + ",webview_frame:" + frame + "}}", listener);
		Game.idle();
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Finds the WebView as the second child of the grandparent of view id 1, so it depends on the
	 * dialog's layout.
	 */
	static String url(Dialog dialog) {
		ViewGroup page = (ViewGroup) dialog.findViewById(1).getParent().getParent();
		return shadowOf((WebView) page.getChildAt(1)).getLastLoadedUrl();
	}

	/**
	 * Joins the first argument of every RealNameWrapper.reportData call.
	 */
	static String reports() {
		StringBuilder reported = new StringBuilder();
		for (Engine.Call call : Engine.of("RealNameWrapper.reportData")) {
			reported.append(call.args[0]);
		}
		return reported.toString();
	}

	void click(Dialog dialog, int buttonId) {
		dialog.findViewById(buttonId).performClick();
		Game.idle();
	}

	/**
	 * show_type 2 loads the frame URL with platform, the URL-encoded openid ("o 1" becomes o%201),
	 * token, nickname and serial_number appended. The bar's first child is hidden. Buttons 1, 2
	 * and 3 report 57, 58 and 56, and the three clicks leave the listener flags 0 and -3.
	 */
	@Test
	public void pageButtonsReachListenerAndEngine() {
		Dialog dialog = start(2, FRAME);
		assertEquals("http://h/a?platform=2&openid=o%201&access_token=tk&nickname=nick&serial_number=s9", url(dialog));
		View bar = (View) dialog.findViewById(1).getParent();
		assertEquals(View.GONE, ((ViewGroup) bar).getChildAt(0).getVisibility());
		click(dialog, 1);
		assertFalse(dialog.isShowing());
		assertEquals("57", reports());
		click(start(2, FRAME), 2);
		assertEquals("58", reports());
		click(start(2, FRAME), 3);
		assertEquals("56", reports());
		assertEquals("[0, -3]", flags.toString());
	}

	/**
	 * show_type 1 opens a question dialog first. Its negative button gives -3, and a frame of "0"
	 * also gives -3. The positive button opens the page without serial_number and reports 5.
	 */
	@Test
	public void highRiskDialogOpensPageOrCloses() {
		click(start(1, FRAME), android.R.id.button2);
		start(1, "0");
		assertEquals("[-3, -3]", flags.toString());
		click(start(1, FRAME), android.R.id.button1);
		assertEquals("http://h/a?platform=2&openid=o%201&access_token=tk&nickname=nick", url(ShadowDialog.getLatestDialog()));
		assertEquals("5", reports());
	}

	/**
	 * show_type 3, sent through ViewManager, makes NameAuthActivity call startRealNameNativeView
	 * and finish.
	 */
	@Test
	public void nativeViewTypeTellsEngineAndViewLeaves() throws Exception {
		JJDDZ game = Game.start();
		ViewManager.getInstance().recvMessage(new JSONObject().put("view_name", "view_name_real_name_auth")
				.put("view_method_name", "method_start_view")
				.put("view_event_info", "{platform:2,openid:'o',extInfo:{serial_number:'s',prajnaExt:{show_type:3}}}")
				.toString());
		Intent intent = shadowOf(game).getNextStartedActivity();
		NameAuthActivity view = Robolectric.buildActivity(NameAuthActivity.class, intent).setup().get();
		Game.idle();
		assertNotNull(Engine.last("RealNameWrapper.startRealNameNativeView"));
		assertTrue(view.isFinishing());
	}

	/**
	 * An unknown type, an empty URL with no buttons, a frame of "0" and non-JSON extInfo each end
	 * with flag 0 and no report.
	 */
	@Test
	public void otherTypesNeedNoPage() {
		start(9, FRAME);
		start(2, "{url:'',buttons:[]}");
		start(2, "0");
		RealNameAuthManager.getInstance().StartRealNameAuth(Game.start(), 2, "o", "t", "n", "x", listener);
		Game.idle();
		assertEquals("[0, 0, 0, 0]", flags.toString());
		assertEquals("", reports());
	}
}
