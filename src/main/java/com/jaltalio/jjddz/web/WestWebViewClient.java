/*
 * A web view client that shows a loading spinner while pages load and pauses game music for video
 * pages. It forwards page start, finish and error events to the manager's currentWebView, not to
 * the view that raised them. The static pausedForVideo flag, shared by all instances, makes music
 * resume once when navigation leaves a video page.
 */
package com.jaltalio.jjddz.web;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.jaltalio.jjddz.JJDDZ;
import com.tencent.qqgame.qqlord.R;

public class WestWebViewClient extends WebViewClient {
    static String TAG  = "WestWebViewClient";

	private static boolean pausedForVideo = false;
	private ImageView loadingView = null;
	@Override
	public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
		Log.i(TAG, "shouldOverrideUrlLoading");
		// When offline, the URL is not loaded: it is stored for retry and the error path shows the
		// refresh button. Returning true means the app, not the WebView, handled the URL in both
		// cases.
		if (!JJDDZ.isNetworkAvailable() &&
				WebViewManager.getInstance().currentWebView!=null) {
			WebViewManager.getInstance().currentWebView.url = url;
			WebViewManager.getInstance().currentWebView.onReceivedError();
		}
		else{
			view.loadUrl(url);
			// For example, a URL containing "/vedio/" pauses music, and the next non-video URL
			// resumes it once and clears the flag.
			if(isVideoUrl(url))
			{
				pauseBackGroundMusic();
				pausedForVideo =true;
			}
			else if(pausedForVideo)
			{
				resumeBackGroundMusic();
				pausedForVideo = false;
			}
		}
		return true;
	}

	@Override
	public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
		Log.i(TAG, "onPageStarted");
		super.onPageStarted(view, url, favicon);
		if(isVideoUrl(url))
		{
			pauseBackGroundMusic();
			pausedForVideo = true;
		}
		else if(pausedForVideo)
		{
			resumeBackGroundMusic();
			pausedForVideo = false;
		}
		if(loadingView == null)
		{
			loadingView = new ImageView(view.getContext());
			loadingView.setImageResource(R.drawable.webview_loading);
			
			// A 172-pixel spinner centred in the view, so a 1920x1080 view puts it at x 874, y
			// 454. It is reused if an earlier load did not remove it.
			AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(172,
					172, (view.getWidth()-172)/2, (view.getHeight()-172)/2);
			view.addView(loadingView, layoutParams);
		}
		AnimationDrawable animation = (AnimationDrawable) (loadingView).getDrawable();
		animation.start();//开始播放逐帧动画
		if(WebViewManager.getInstance().currentWebView!=null){
			WebViewManager.getInstance().currentWebView.onPageStarted();
		}
	}

	@Override
	public void onPageFinished(android.webkit.WebView view, String url) {
		Log.i(TAG, "onPageFinished");
		super.onPageFinished(view, url);
		// Finishing or failing a load removes the spinner and nulls it, so the next page start
		// creates a fresh one.
		if(loadingView != null)
		{
			loadingView.setVisibility(View.INVISIBLE);
			loadingView.destroyDrawingCache();
			view.removeView(loadingView);
			loadingView = null;
		}
		if(WebViewManager.getInstance().currentWebView!=null){
			WebViewManager.getInstance().currentWebView.onPageFinished();
		}
	}
	
	@Override
	public void onReceivedError(android.webkit.WebView view, int errorCode, String description,
			String failingUrl) {
		Log.i(TAG, "onReceivedError");
		super.onReceivedError(view, errorCode, description, failingUrl);
		if(loadingView != null)
		{
			loadingView.setVisibility(View.INVISIBLE);
			loadingView.destroyDrawingCache();
			view.removeView(loadingView);
			loadingView = null;
		}
		if(WebViewManager.getInstance().currentWebView!=null){
			// The failing URL becomes the one the refresh button reloads.
			WebViewManager.getInstance().currentWebView.url = failingUrl;
			WebViewManager.getInstance().currentWebView.onReceivedError();
		}
	}
	
	@Override
	public void onLoadResource(android.webkit.WebView view, String url) {
		super.onLoadResource(view, url);
	}
	public static boolean isVideoUrl(String url){
		// A plain substring match on the URL.
		return url.indexOf("/vedio/")!=-1;
	}
	public native static void pauseBackGroundMusic();
	public native static void resumeBackGroundMusic();
}
