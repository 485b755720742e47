/*
 * A singleton that creates, tracks and closes the overlay web views for native callers.
 * openWebView hands out a new id at once and posts an OpenWebViewTask to the UI thread, which
 * builds the view. attachWebView then adds the view to the window, runs setup and registers it
 * under that id. closeWebView and scrollWebViewToTop look views up by id on the UI thread.
 * currentWebView, the last attached view, receives page callbacks and pause/resume.
 */
package com.jaltalio.jjddz.web;

import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.view.Window;

import com.jaltalio.jjddz.JJDDZ;

import java.util.concurrent.atomic.AtomicInteger;

public class WebViewManager {
	
	/**
	 * Starts at 1 so every issued id is above zero, which is the condition attachWebView checks.
	 */
	private static final AtomicInteger nextId = new AtomicInteger(1);
	
	private static final Object lock = new Object();
	private static WebViewManager instance = null;
	public static WebViewManager getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new WebViewManager();
				}
			}
		}
		return instance;
	}
	
	private SparseArray<WebView> webViews = new SparseArray<WebView>(2);
	public WebView currentWebView = null;
	
	/**
	 * Returns the smaller of the display's width and height, so 1920x1080 gives 1080 whichever way
	 * the device is turned; getLongSide returns the larger value, 1920.
	 */
	public static int getShortSide() {
		
		DisplayMetrics dm = new DisplayMetrics();    
		JJDDZ.instance.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		int width = dm.heightPixels < dm.widthPixels ? dm.heightPixels
				: dm.widthPixels;
		return 	width;
	}

	public static int getLongSide() {
		
		DisplayMetrics dm = new DisplayMetrics();    
		JJDDZ.instance.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		int height = dm.heightPixels < dm.widthPixels ? dm.widthPixels
				: dm.heightPixels;
		return 	height;
	}
	
	public final void attachWebView(WebView webView){
		Window window = JJDDZ.instance.getWindow();
		if (window != null && webView != null) {
			try {
				if(webView.getWebViewId()>0){
					
					// The view is added sized long side wide by short side tall, and setup runs
					// only once it is in the window.
					window.addContentView(webView,new ViewGroup.LayoutParams(getLongSide(),getShortSide()));
					webView.setup();
					
					webViews.put(webView.getWebViewId(),webView);
					currentWebView = webView;
					Log.i(WebViewManager.class.getName(), "attache webviewID="+webView.getWebViewId());
				}
			} catch (Exception e) {
				e.printStackTrace();
				currentWebView = null;
			}
		}
		
	}
	
	
	
	//打开WebView
	//return webviewID
	public static int openWebView(String url, int x, int y, int width, int height, boolean useAssets, boolean layer,boolean fullScreen){

		int webViewId = 0;
		try {
			// The id is returned before the view exists. Because close also goes through
			// runOnUiThread, a close issued later from the same thread runs after the attach.
			webViewId = nextId.getAndIncrement();
			WebViewParams params = new WebViewParams();
			params.url = url;
			params.x = x;
			params.y = y;
			params.width = width;
			params.height = height;
			params.isLocal = useAssets;
			params.skipLayerType = layer;
			params.id = webViewId;
			params.fullScreen = fullScreen;
			JJDDZ.instance.runOnUiThread(new OpenWebViewTask(params));
		} catch (Exception e) {
			Log.i(WebViewManager.class.getName(), "webviewID exeception");
		}
		Log.i(WebViewManager.class.getName(), "webviewID="+webViewId+" open,url="+url);
		return webViewId;
	}
	
	public static final class OpenWebViewTask implements Runnable {
		private WebViewParams params;
		private WebView webView;

		public OpenWebViewTask(WebViewParams params){
			this.params = params;
		}
		@Override
		public void run() {
			try {
				webView = new WebView(JJDDZ.instance);
				webView.setParams(params.url, params.x, params.y, params.width, params.height,params.isLocal,params.skipLayerType,params.fullScreen);
				webView.setWebViewId(params.id);
				WebViewManager.getInstance().attachWebView(webView);
			} catch (Exception e) {

			}
		}
	}
	
	//关闭WebView
	public final void closeWebView(final int webViewId){
		JJDDZ.instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Log.i(WebViewManager.class.getName(), "webviewID="+webViewId+" close");
					// An unknown or already closed id only logs a failure.
					WebView webView = webViews.get(webViewId);
					if(webView != null){
						webView.close();
						webViews.remove(webViewId);
						
						//移除
						ViewGroup parent = (ViewGroup)webView.getParent();
						if(parent != null)
						{
							parent.removeView(webView);
						}
						
						// currentWebView is cleared only if it is the view being closed, so
						// another current view is left untouched.
						if(currentWebView != null && currentWebView.getWebViewId()==webViewId){
							Log.e(WebViewManager.class.getName(), "webviewID="+webViewId+" euqal current");
							currentWebView = null;//清除当前对象
						}
						
					}else {
						Log.e(WebViewManager.class.getName(), "webviewID="+webViewId+" close failed");
					}
				} catch(Exception e) { }
			}
		});
	}
	
	//onPause
	public final void onPause(){
		if(currentWebView != null)
			currentWebView.onPause();
	}
	
	//onResume
	public final void onResume(){
		if(currentWebView != null)
			currentWebView.onResume();
	}

    public final void scrollWebViewToTop(final int webViewId){
        JJDDZ.instance.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // For an unknown id, get returns null, and the exception that follows is
                    // swallowed.
                    webViews.get(webViewId).scrollToTop();
                } catch(Exception e) { }
            }
        });
    }
}
