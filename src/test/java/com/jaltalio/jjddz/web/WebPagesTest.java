package com.jaltalio.jjddz.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.*;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import com.jaltalio.jjddz.JJDDZ;
import engine.Engine;
import java.io.File;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import testing.Game;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
	static final String U = "http://h/p", PAUSE = "WestWebViewClient.pauseBackGroundMusic",
			RESUME = "WestWebViewClient.resumeBackGroundMusic", SHARE = "MyWebChromeClient.onShareFormWebView";
	JJDDZ g = Game.start();
	WebView page;
	android.webkit.WebView web;
	JsResult r;

	int open(String url, boolean local, boolean full) {
		int id = WebViewManager.openWebView(url, 5, 6, 300, 200, local, false, full);
		Game.idle();
		ViewGroup content = g.findViewById(android.R.id.content);
		page = (WebView) content.getChildAt(content.getChildCount() - 1);
		web = (android.webkit.WebView) page.getChildAt(0);
		return id;
	}

	View back() { return page.getChildAt(1); }

	View refresh() { return page.getChildAt(2); }

	WebViewClient client() { return shadowOf(web).getWebViewClient(); }

	String loaded() { return shadowOf(web).getLastLoadedUrl(); }

	boolean js(String m) { return shadowOf(web).getWebChromeClient().onJsConfirm(web, U, m, r = new JsResult(null)); }

	@Test
	public void opensAPage() {
		int a = open(U, false, false);
		assertEquals(U, loaded());
		assertEquals(View.VISIBLE, back().getVisibility());
		assertEquals(View.INVISIBLE, refresh().getVisibility());
		AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) web.getLayoutParams();
		assertEquals(Arrays.asList(5, 6, 300, 200), Arrays.asList(p.x, p.y, p.width, p.height));
		assertTrue(open("p.html", true, false) > a);
		assertEquals("file:///android_asset/p.html", loaded());
	}

	@Test
	public void closesAFullScreenPageByItsBackButton() {
		open(U, false, true);
		back().performClick();
		assertNull(page.getParent());
		assertNotNull(Engine.last("WebView.NativeCloseWebView"));
		assertNotNull(Engine.last(RESUME));
	}

	@Test
	public void closesOtherPagesOnlyByTheirId() {
		int id = open(U, false, false);
		back().performClick();
		WebViewManager.getInstance().closeWebView(id + 1);
		Game.idle();
		assertNotNull(page.getParent());
		assertTrue(Engine.of("WebView.NativeCloseWebView").isEmpty());
		WebViewManager.getInstance().closeWebView(id);
		Game.idle();
		assertNull(page.getParent());
	}

	@Test
	public void scrollsToTopAndPausesWithTheGame() {
		int id = open(U, false, false);
		web.scrollTo(0, 40);
		WebViewManager.getInstance().scrollWebViewToTop(id);
		Game.idle();
		assertEquals(0, web.getScrollY());
		new Instrumentation().callActivityOnPause(g);
		assertTrue(shadowOf(web).wasOnPauseCalled());
		new Instrumentation().callActivityOnResume(g);
		assertTrue(shadowOf(web).wasOnResumeCalled());
	}

	@Test
	public void showsLoadStates() {
		open(U, false, false);
		client().onPageStarted(web, U, null);
		ImageView img = (ImageView) web.getChildAt(0);
		assertTrue(((AnimationDrawable) img.getDrawable()).isRunning());
		assertEquals(0f, back().getAlpha(), 0);
		client().onPageFinished(web, U);
		assertEquals(0, web.getChildCount());
		assertEquals(0f, back().getAlpha(), 0);
		assertEquals(View.INVISIBLE, refresh().getVisibility());
		client().onPageStarted(web, U, null);
		client().onReceivedError(web, -2, "down", "http://h/bad");
		client().onPageFinished(web, "http://h/bad");
		assertTrue(back().getAlpha() > 0);
		assertEquals(View.VISIBLE, refresh().getVisibility());
	}

	@Test
	public void refreshesAndFollowsLinksOnlyOnline() {
		open(U, false, false);
		ConnectivityManager m = (ConnectivityManager) g.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = m.getActiveNetworkInfo();
		ShadowConnectivityManager cm = shadowOf(m);
		client().onReceivedError(web, -2, "down", "http://h/bad");
		cm.setActiveNetworkInfo(null);
		refresh().performClick();
		assertTrue(page.loadFailed);
		assertEquals(U, loaded());
		cm.setActiveNetworkInfo(on);
		refresh().performClick();
		assertFalse(page.loadFailed);
		assertEquals("http://h/bad", loaded());
		cm.setActiveNetworkInfo(null);
		assertTrue(client().shouldOverrideUrlLoading(web, "http://h/link"));
		assertTrue(page.loadFailed);
		assertEquals("http://h/bad", loaded());
		cm.setActiveNetworkInfo(on);
		refresh().performClick();
		assertEquals("http://h/link", loaded());
	}

	@Test
	public void pausesMusicForVideoPages() {
		open(U, false, false);
		client().onPageStarted(web, "http://h/vedio/1", null);
		assertEquals(1, Engine.of(PAUSE).size());
		assertTrue(Engine.of(RESUME).isEmpty());
		client().onPageStarted(web, U, null);
		client().onPageStarted(web, U, null);
		assertEquals(1, Engine.of(RESUME).size());
	}

	@Test
	public void runsPageCommands() {
		open(U, false, false);
		js("scheme://wx");
		assertEquals("wx://", shadowOf(g).getNextStartedActivity().getDataString());
		js("goto://h/x");
		assertEquals("http://h/x", shadowOf(g).getNextStartedActivity().getDataString());
		js("shake://webview");
		assertEquals(300, shadowOf((Vibrator) g.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		js("music://pause");
		js("music://resume");
		assertNotNull(Engine.last(PAUSE));
		assertNotNull(Engine.last(RESUME));
		js("fakelink://x");
		assertEquals("x", Engine.last("MyWebChromeClient.saveFakeLinkUrl").args[0]);
		assertTrue(shadowOf(r).wasCancelled());
		assertFalse(js("other"));
		assertFalse(shadowOf(r).wasCancelled());
	}

	@Test
	public void launchesAndQueriesInstalledPackagesOnly() {
		ComponentName cn = new ComponentName("p", "p.Main");
		shadowOf(g.getPackageManager()).addActivityIfNotPresent(cn);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(g.getPackageManager()).addIntentFilterForActivity(cn, f);
		open(U, false, false);
		js("pkg://q");
		assertNull(shadowOf(g).getNextStartedActivity());
		js("pkg://p");
		assertEquals(cn, shadowOf(g).getNextStartedActivity().getComponent());
		js("query://p");
		assertEquals("javascript: appToWebCallback(appInstall=1)", loaded());
		js("query://q");
		assertEquals("javascript: appToWebCallback(appInstall=0)", loaded());
	}

	@Test
	public void capturesThePageAndSharesItOnce() {
		open(U, false, false);
		web.setRight(300);
		web.setBottom(200);
		String path = Environment.getExternalStorageDirectory() + "/HappyGame/webshare.jpg";
		String[] to = {"WXTimeline", "WXSession", "QQFriend", "QQZone"};
		for (int i = 0; i < 4; i++) {
			new File(path).delete();
			js("capture://webview");
			assertTrue(new File(path).length() > 0);
			js("share://" + to[i]);
			js("share://" + to[i]);
			assertEquals(i + 1, Engine.of(SHARE).size());
			assertEquals(Arrays.asList(path, i), Arrays.asList(Engine.last(SHARE).args));
		}
	}

	@Test
	public void showsAndHidesTheLoadingOverlay() {
		JJDDZ.showLoading(10, 20, 50, 80);
		Game.idle();
		LoadingNode n = null;
		ViewGroup content = g.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof LoadingNode) n = (LoadingNode) content.getChildAt(i);
		ImageView img = (ImageView) n.getChildAt(0);
		AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) img.getLayoutParams();
		assertEquals(Arrays.asList(10, 20, 80, 50), Arrays.asList(p.x, p.y, p.width, p.height));
		assertTrue(((AnimationDrawable) img.getDrawable()).isRunning());
		assertEquals(View.VISIBLE, n.getVisibility());
		JJDDZ.hideLoading();
		Game.idle();
		assertEquals(0, n.getChildCount());
		assertEquals(View.INVISIBLE, n.getVisibility());
	}
}
