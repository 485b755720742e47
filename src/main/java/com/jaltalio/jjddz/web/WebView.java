/*
 * Wraps a platform WebView and two buttons in an absolute layout that the manager adds over the
 * game window. setParams records placement and load options, then setup builds the web view, a
 * back button and a hidden refresh button, installs the page clients and starts loading. Page
 * events forwarded by the web view client change the back button's alpha and reveal the refresh
 * button after a failed load. The refresh button reloads the stored url, or reports the error
 * again when offline. close tears everything down, resumes game music and notifies native code.
 */
package com.jaltalio.jjddz.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import com.jaltalio.jjddz.JJDDZ;
import com.tencent.qqgame.qqlord.R;

import java.lang.reflect.Method;

public class WebView extends AbsoluteLayout {
    static String TAG = "WebView";
	/**
	 * Stays -1 until the manager assigns an id, and the manager attaches only views whose id is
	 * above zero.
	 */
	private int webViewId = -1;
	
	private android.webkit.WebView webView;
	public WebViewParams params = new WebViewParams();
	/**
	 * Set by onReceivedError and read by onPageFinished to decide whether to show the refresh
	 * button; pressing refresh clears it.
	 */
	public boolean loadFailed = false;
	/**
	 * The URL to retry, written by the web view client on load errors and offline navigation; the
	 * refresh button reloads it.
	 */
	public String url = null;
	private Button backButton = null;
	private Button refreshButton = null;
	
	public WebView(Context context) {
		super(context);
	}
	
	public final void setWebViewId(int id){
		webViewId = id;
	}
	
	public final int getWebViewId(){
		return webViewId;
	}
	
	public final void setParams(String url, int x, int y, int width, int height, boolean useAssets, boolean layer,boolean fullScreen)
	{
		params.url = url;
		params.x = x;
		params.y = y;
		params.width = width;
		params.height = height;
		params.isLocal = useAssets;
		params.skipLayerType = layer;
		params.fullScreen = fullScreen;

	}
    public final void scrollToTop(){
        if(webView != null)
            webView.scrollTo(0,0);
    }
	public final void setup(){
		webView = new android.webkit.WebView(JJDDZ.instance);
		addView(webView);
		webView.setBackgroundColor(Color.TRANSPARENT);
		// On API 19 only, software layer rendering is forced unless the URL is a video page or the
		// caller asked to skip it.
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT){
			if(WestWebViewClient.isVideoUrl(params.url)||params.skipLayerType){
				
			}
			else{
				
				webView.setLayerType(android.webkit.WebView.LAYER_TYPE_SOFTWARE, null);
			}
		}
		float longSide = WebViewManager.getLongSide();
		float shortSide = WebViewManager.getShortSide();		
				
		//buttons		
		Log.d(TAG, "mbFullScreen="+params.fullScreen);
		backButton = new Button(JJDDZ.instance);
		backButton.setAlpha(255);
		backButton.setVisibility(VISIBLE);
		backButton.setBackgroundResource(R.drawable.webview_backbtn);
		backButton.setHeight((int) (shortSide * 0.1527777777777778));
		backButton.setWidth((int) (longSide * 0.09803921568627451));
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(TAG, "mWebViewID="+webViewId+"mbFullScreen="+params.fullScreen);
				// The back button closes this view only in full-screen mode, and taps do nothing
				// otherwise.
				if(webView != null && params.fullScreen)//全屏假html5界面才可以点击关闭 
				{
					try {
						WebViewManager.getInstance().closeWebView(webViewId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		addView(backButton);
		refreshButton = new Button(JJDDZ.instance);
		refreshButton.setVisibility(INVISIBLE);
		refreshButton.setBackgroundResource(R.drawable.webview_failrefresh);
		int height = (int) (shortSide * 0.12361111111111112);
		int width = (int) (longSide * 0.4084967320261438);

		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(0, 0, 0, 0);
		refreshButton.setLayoutParams(layoutParams);

		// webView was added first, so this returns the params the layout generated for it; they
		// are edited into a centred box and given to the refresh button. For example, a long side
		// of 1920 gives width 784 and x = 960 - 392 = 568.
		AbsoluteLayout.LayoutParams webLayout = (AbsoluteLayout.LayoutParams)webView.getLayoutParams();
		webLayout.x = ((int)longSide)/2-width/2;
		webLayout.y = ((int)shortSide)/2-height/2;
		webLayout.width = width;
		webLayout.height = height;

		refreshButton.setLayoutParams(webLayout);
		refreshButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(webView != null)
				{
					refreshButton.setVisibility(INVISIBLE);
					loadFailed = false;
					if(JJDDZ.isNetworkAvailable())
						webView.loadUrl(url);
					else {
						onReceivedError();
					}
				}
			}
		});
		addView(refreshButton);
		//enable javascript
		webView.getSettings().setJavaScriptEnabled(true);
		
		//set clients
		webView.setWebViewClient(new WestWebViewClient());
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				JJDDZ.instance.startActivity(intent);
			}
		});
		//enable plugins
		try {
			webView.getSettings().setPluginsEnabled(true);
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		} catch (Exception e) {
		}
		
		//layout
		layoutParams = new AbsoluteLayout.LayoutParams(0, 0, 0, 0);
		webView.setLayoutParams(layoutParams);
		
		// These fields are edited in place on the object the web view holds, placing it at the
		// caller's rectangle.
		webLayout = (AbsoluteLayout.LayoutParams)webView.getLayoutParams();
		webLayout.x = params.x;
		webLayout.y = params.y;
		webLayout.width = params.width;
		webLayout.height = params.height;
		if(params.isLocal)
		{
			// Local pages are loaded from the app's assets folder.
			webView.loadUrl("file:///android_asset/"+params.url);
		}
		else {
			webView.loadUrl(params.url);
		}
		// removeJavascriptInterface exists from API 11, which explains the version check; any
		// Exception or Error is swallowed.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && webView != null){
			try
			{
				webView.removeJavascriptInterface("searchBoxJavaBridge_");
				webView.removeJavascriptInterface("accessibility");
				webView.removeJavascriptInterface("accessibilityTraversal");
			}
			catch(Exception e){ }
			catch(Error e){ }
		}
		this.setVisibility(VISIBLE);
	}
	
	
	public final void onPause()
	{
		if(webView != null)
		{
			try {
				// Calls onPause by reflection, so a runtime without a public onPause only throws,
				// and that exception is ignored.
				webView.getClass().getMethod("onPause").invoke(webView, (Object[])null);
			} 
			catch(Exception e) { }
		}
	}
	
	public final void onResume()
	{
		if(webView != null)
		{
			try {
				Method method;
				method = webView.getClass().getMethod("onResume");
				method.invoke(webView, (Object[])null);
			} 
			catch(Exception e) { }
		}
	}
		
	public final void close(){
		Log.d(TAG, "closeWebView");

		if(webView != null)
		{
			// The view is paused before it is removed and destroyed. The fields are then nulled,
			// so the null checks in onPause, onResume, scrollToTop and the button handlers skip
			// them.
			onPause();
			
			removeView(webView);
			webView.destroy();
			webView = null;
		}
		
		if(backButton != null)
		{
			removeView(backButton);
			backButton.destroyDrawingCache();
			backButton = null;
		}
		if(refreshButton != null){
			removeView(refreshButton);
			refreshButton.destroyDrawingCache();
			refreshButton = null;
		}
		// Resumes game music, which a video page may have paused, and then notifies native code.
		WestWebViewClient.resumeBackGroundMusic();
		this.setVisibility(INVISIBLE);
		NativeCloseWebView();
	}
	public final void onPageStarted() {
		if(backButton != null)
		{
			Log.i(TAG, "onPageStarted");
			backButton.setAlpha(0f);
		}
		
	}

	public final void onPageFinished() {
		if(backButton != null)
		{
			Log.i(TAG, "onPageFinished, mUrlLoadFail = " + loadFailed);
			// The back button is hidden while a page loads and is shown again only if that load
			// failed.
			backButton.setAlpha(loadFailed?(255):0.f);
		}
		if(loadFailed)
		{
			refreshButton.setVisibility(VISIBLE);
		}
	}
	
	public final void onReceivedError() {
		//显示alpha 
		if(backButton != null)
		{
			Log.i(TAG, "onReceivedError");
			// The failure is recorded only while the back button exists, which means between setup
			// and close.
			loadFailed = true;
			backButton.setAlpha(255f);
		}
	}

	public native static void NativeCloseWebView();
	
}
