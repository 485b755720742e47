/*
 * Opens pages through WebViewManager in a started game and inspects the view tree that results.
 * The page is the last child of the content view; its children are the web view, then a back view,
 * then a refresh view. The helpers fetch these children and the web view's Robolectric shadow, so
 * tests can fire client callbacks and JavaScript confirm messages directly. The tests then check
 * the loaded URL and the calls recorded for the engine, and each one gets a fresh game through the
 * field initializer.
 */
package com.jaltalio.jjddz.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
	static final String URL = "http://h/p";
	static final String PAUSE = "WestWebViewClient.pauseBackGroundMusic";
	static final String RESUME = "WestWebViewClient.resumeBackGroundMusic";
	static final String SHARE = "MyWebChromeClient.onShareFormWebView";
	JJDDZ game = Game.start();
	WebView page;
	android.webkit.WebView web;
	JsResult result;

	int open(String url, boolean local, boolean full) {
		// Position 5,6 and size 300 by 200 are read back from the web view's layout parameters in
		// opensAPage.
		int id = WebViewManager.openWebView(url, 5, 6, 300, 200, local, false, full);
		Game.idle();
		ViewGroup content = game.findViewById(android.R.id.content);
		// Relies on the newest page being added last to the content view.
		page = (WebView) content.getChildAt(content.getChildCount() - 1);
		web = (android.webkit.WebView) page.getChildAt(0);
		return id;
	}

	View back() {
		return page.getChildAt(1);
	}

	View refresh() {
		return page.getChildAt(2);
	}

	WebViewClient client() {
		return shadowOf(web).getWebViewClient();
	}

	String loaded() {
		return shadowOf(web).getLastLoadedUrl();
	}

	boolean js(String message) {
		// Page commands arrive as confirm messages, and result is kept so tests can see whether a
		// command cancelled it.
		result = new JsResult(null);
		return shadowOf(web).getWebChromeClient().onJsConfirm(web, URL, message, result);
	}

	@Test
	public void opensAPage() {
		int first = open(URL, false, false);
		assertEquals(URL, loaded());
		assertEquals(View.VISIBLE, back().getVisibility());
		// A page that loaded without error keeps refresh hidden.
		assertEquals(View.INVISIBLE, refresh().getVisibility());
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) web.getLayoutParams();
		assertEquals(Arrays.asList(5, 6, 300, 200), Arrays.asList(params.x, params.y, params.width, params.height));
		// Each open returns a larger id than the one before, and a local page is resolved into the
		// app's asset folder.
		assertTrue(open("p.html", true, false) > first);
		assertEquals("file:///android_asset/p.html", loaded());
	}

	@Test
	public void closesAFullScreenPageByItsBackButton() {
		open(URL, false, true);
		// The back view of a full-screen page closes it: the page leaves the tree, the engine
		// hears the close, and music resumes.
		back().performClick();
		assertNull(page.getParent());
		assertNotNull(Engine.last("WebView.NativeCloseWebView"));
		assertNotNull(Engine.last(RESUME));
	}

	@Test
	public void closesOtherPagesOnlyByTheirId() {
		int id = open(URL, false, false);
		// On a page that is not full screen this click does not close it, as the checks below find
		// the page still attached.
		back().performClick();
		// An id that belongs to no page closes nothing and reports nothing.
		WebViewManager.getInstance().closeWebView(id + 1);
		Game.idle();
		assertNotNull(page.getParent());
		assertTrue(Engine.of("WebView.NativeCloseWebView").isEmpty());
		WebViewManager.getInstance().closeWebView(id);
		Game.idle();
		assertNull(page.getParent());
		// Closing the same id a second time does not report to the engine again.
		WebViewManager.getInstance().closeWebView(id);
		Game.idle();
		assertEquals(1, Engine.of("WebView.NativeCloseWebView").size());
	}

	@Test
	public void scrollsToTopAndPausesWithTheGame() {
		int id = open(URL, false, false);
		// scrollWebViewToTop resets this offset of 40 to 0, and the activity's pause and resume
		// are passed on to the web view.
		web.scrollTo(0, 40);
		WebViewManager.getInstance().scrollWebViewToTop(id);
		Game.idle();
		assertEquals(0, web.getScrollY());
		new Instrumentation().callActivityOnPause(game);
		assertTrue(shadowOf(web).wasOnPauseCalled());
		new Instrumentation().callActivityOnResume(game);
		assertTrue(shadowOf(web).wasOnResumeCalled());
	}

	@Test
	public void showsLoadStates() {
		open(URL, false, false);
		// A started load shows an animated image inside the web view and keeps back fully
		// transparent.
		client().onPageStarted(web, URL, null);
		ImageView image = (ImageView) web.getChildAt(0);
		assertTrue(((AnimationDrawable) image.getDrawable()).isRunning());
		assertEquals(0f, back().getAlpha(), 0);
		client().onPageFinished(web, URL);
		// When loading finishes the image is removed; with no error, back stays transparent and
		// refresh stays hidden.
		assertEquals(0, web.getChildCount());
		assertEquals(0f, back().getAlpha(), 0);
		assertEquals(View.INVISIBLE, refresh().getVisibility());
		client().onPageStarted(web, URL, null);
		// An error during the load makes back partly visible and shows refresh once loading
		// finishes.
		client().onReceivedError(web, -2, "down", "http://h/bad");
		client().onPageFinished(web, "http://h/bad");
		assertTrue(back().getAlpha() > 0);
		assertEquals(View.VISIBLE, refresh().getVisibility());
	}

	@Test
	public void refreshesAndFollowsLinksOnlyOnline() {
		open(URL, false, false);
		ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = connectivity.getActiveNetworkInfo();
		ShadowConnectivityManager shadowConnectivity = shadowOf(connectivity);
		// After an error, pressing refresh while offline marks the page as failed and loads
		// nothing new; pressing it online reloads the URL that failed.
		client().onReceivedError(web, -2, "down", "http://h/bad");
		shadowConnectivity.setActiveNetworkInfo(null);
		refresh().performClick();
		assertTrue(page.loadFailed);
		assertEquals(URL, loaded());
		shadowConnectivity.setActiveNetworkInfo(on);
		refresh().performClick();
		assertFalse(page.loadFailed);
		assertEquals("http://h/bad", loaded());
		shadowConnectivity.setActiveNetworkInfo(null);
		// Offline, a followed link is swallowed and marks the page as failed; the next refresh
		// once online loads that link instead of the URL that failed earlier.
		assertTrue(client().shouldOverrideUrlLoading(web, "http://h/link"));
		assertTrue(page.loadFailed);
		assertEquals("http://h/bad", loaded());
		shadowConnectivity.setActiveNetworkInfo(on);
		refresh().performClick();
		assertEquals("http://h/link", loaded());
	}

	@Test
	public void pausesMusicForVideoPages() {
		open(URL, false, false);
		// The video page at /vedio/1 pauses the music once, and the two normal pages after it
		// resume it only once.
		client().onPageStarted(web, "http://h/vedio/1", null);
		assertEquals(1, Engine.of(PAUSE).size());
		assertTrue(Engine.of(RESUME).isEmpty());
		client().onPageStarted(web, URL, null);
		client().onPageStarted(web, URL, null);
		assertEquals(1, Engine.of(RESUME).size());
	}

	@Test
	public void runsPageCommands() {
		open(URL, false, false);
		// scheme opens the named scheme as a browsable link, goto opens an http address, shake
		// vibrates for 300 ms, and music pauses or resumes. fakelink hands the rest of its text to
		// the engine and cancels the confirm, while an unknown message returns false and leaves
		// the result alone.
		js("scheme://wx");
		Intent link = shadowOf(game).getNextStartedActivity();
		assertEquals("wx://", link.getDataString());
		assertTrue(link.hasCategory(Intent.CATEGORY_BROWSABLE));
		js("goto://h/x");
		assertEquals("http://h/x", shadowOf(game).getNextStartedActivity().getDataString());
		js("shake://webview");
		assertEquals(300, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		js("music://pause");
		js("music://resume");
		assertNotNull(Engine.last(PAUSE));
		assertNotNull(Engine.last(RESUME));
		js("fakelink://x");
		assertEquals("x", Engine.last("MyWebChromeClient.saveFakeLinkUrl").args[0]);
		assertTrue(shadowOf(result).wasCancelled());
		assertFalse(js("other"));
		assertFalse(shadowOf(result).wasCancelled());
	}

	@Test
	public void launchesAndQueriesInstalledPackagesOnly() {
		ComponentName component = new ComponentName("p", "p.Main");
		shadowOf(game.getPackageManager()).addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(game.getPackageManager()).addIntentFilterForActivity(component, filter);
		open(URL, false, false);
		// q has no launcher activity, so nothing starts, while p launches its registered main
		// activity; query answers the page through appToWebCallback with appInstall 1 or 0.
		js("pkg://q");
		assertNull(shadowOf(game).getNextStartedActivity());
		js("pkg://p");
		assertEquals(component, shadowOf(game).getNextStartedActivity().getComponent());
		js("query://p");
		assertEquals("javascript: appToWebCallback(appInstall=1)", loaded());
		js("query://q");
		assertEquals("javascript: appToWebCallback(appInstall=0)", loaded());
	}

	@Test
	public void capturesThePageAndSharesItOnce() {
		open(URL, false, false);
		// Gives the web view a size of 300 by 200 so the capture has pixels to write.
		web.setRight(300);
		web.setBottom(200);
		String path = Environment.getExternalStorageDirectory() + "/HappyGame/webshare.jpg";
		String[] targets = {"WXTimeline", "WXSession", "QQFriend", "QQZone"};
		// Each round captures to the same file, then shares it twice to one target; only the first
		// share reaches the engine, with the path and the target's index from 0 to 3.
		for (int i = 0; i < 4; i++) {
			new File(path).delete();
			js("capture://webview");
			assertTrue(new File(path).length() > 0);
			js("share://" + targets[i]);
			js("share://" + targets[i]);
			assertEquals(i + 1, Engine.of(SHARE).size());
			assertEquals(Arrays.asList(path, i), Arrays.asList(Engine.last(SHARE).args));
		}
	}

	@Test
	public void showsAndHidesTheLoadingOverlay() {
		// The arguments 10, 20, 50, 80 end up as x 10, y 20, width 80 and height 50, so the third
		// argument is the height and the fourth the width.
		JJDDZ.showLoading(10, 20, 50, 80);
		Game.idle();
		LoadingNode loading = null;
		ViewGroup content = game.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof LoadingNode) {
				loading = (LoadingNode) content.getChildAt(i);
			}
		}
		ImageView image = (ImageView) loading.getChildAt(0);
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) image.getLayoutParams();
		assertEquals(Arrays.asList(10, 20, 80, 50), Arrays.asList(params.x, params.y, params.width, params.height));
		assertTrue(((AnimationDrawable) image.getDrawable()).isRunning());
		assertEquals(View.VISIBLE, loading.getVisibility());
		// Hiding empties the overlay and makes it invisible rather than removing it from the
		// content view.
		JJDDZ.hideLoading();
		Game.idle();
		assertEquals(0, loading.getChildCount());
		assertEquals(View.INVISIBLE, loading.getVisibility());
	}
}
