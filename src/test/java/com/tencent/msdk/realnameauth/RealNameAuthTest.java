package com.tencent.msdk.realnameauth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import engine.Engine;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import testing.Game;

@RunWith(RobolectricTestRunner.class)
public class RealNameAuthTest {
	static final String F = "{url:'http://h/a',buttons:[{name:'ok',action:'2',buttonId:'1'},{action:'1',buttonId:'2'},{action:'0',buttonId:'3'}]}";
	List<Integer> flags = new ArrayList<>();

	Dialog start(int type, String frame) {
		RealNameAuthManager.getInstance().StartRealNameAuth(Game.start(), 2, "o 1", "tk", "nick",
				"{serial_number:'s9',prajnaExt:{show_type:" + type + ",webview_frame:" + frame + "}}", (f, d) -> flags.add(f));
		Game.idle();
		return ShadowDialog.getLatestDialog();
	}

	static String url(Dialog d) {
		ViewGroup page = (ViewGroup) d.findViewById(1).getParent().getParent();
		return shadowOf((WebView) page.getChildAt(1)).getLastLoadedUrl();
	}

	static String reports() {
		String s = "";
		for (Engine.Call c : Engine.of("RealNameWrapper.reportData")) s += c.args[0];
		return s;
	}

	void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		Game.idle();
	}

	@Test
	public void pageButtonsReachListenerAndEngine() {
		Dialog d = start(2, F);
		assertEquals("http://h/a?platform=2&openid=o%201&access_token=tk&nickname=nick&serial_number=s9", url(d));
		View bar = (View) d.findViewById(1).getParent();
		assertEquals(View.GONE, ((ViewGroup) bar).getChildAt(0).getVisibility());
		click(d, 1);
		assertFalse(d.isShowing());
		assertEquals("57", reports());
		click(start(2, F), 2);
		assertEquals("58", reports());
		click(start(2, F), 3);
		assertEquals("56", reports());
		assertEquals("[0, -3]", flags.toString());
	}

	@Test
	public void highRiskDialogOpensPageOrCloses() {
		click(start(1, F), android.R.id.button2);
		start(1, "0");
		assertEquals("[-3, -3]", flags.toString());
		click(start(1, F), android.R.id.button1);
		assertEquals("http://h/a?platform=2&openid=o%201&access_token=tk&nickname=nick", url(ShadowDialog.getLatestDialog()));
		assertEquals("5", reports());
	}

	@Test
	public void otherTypesNeedNoPage() {
		start(3, F);
		assertNotNull(Engine.last("RealNameWrapper.startRealNameNativeView"));
		start(9, F);
		start(2, "{url:'',buttons:[]}");
		start(2, "0");
		RealNameAuthManager.getInstance().StartRealNameAuth(Game.start(), 2, "o", "t", "n", "x", (f, d) -> flags.add(f));
		Game.idle();
		assertEquals("[0, 0, 0, 0]", flags.toString());
		assertEquals("", reports());
	}
}
