/*
 * Turns JavaScript confirm() calls into a command channel from the page to the app. Each
 * recognised prefix or exact message is handled here, the dialog is cancelled and true is
 * returned, while any other message falls through to the default dialog. Commands open other apps
 * or URLs, report back to page script whether a package is installed, vibrate, pause or resume
 * background music, capture the page to a JPEG, and share that capture. A capture stores its path
 * in the static pendingSharePath, and a later share command consumes it on the GL thread through
 * native methods.
 */
package com.jaltalio.jjddz.web;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;

import com.jaltalio.jjddz.JJDDZ;

import java.io.File;
import java.io.FileOutputStream;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class MyWebChromeClient extends WebChromeClient {
    /**
     * Holds the path of the last captured page image, and an empty value means nothing is waiting
     * to be shared. Because it is static, every client instance shares it.
     */
    private static String pendingSharePath = "";
    private static String getAppDirectory()
    {
        // Builds a HappyGame folder under external storage. A failed mkdir is ignored, so the
        // returned folder may not exist and writes into it then fail.
        String path = Environment.getExternalStorageDirectory().getPath()+"/HappyGame";
        File fp = new File(path);
        if(!fp.exists())
        {
            try
            {
                fp.mkdir();
            }
            catch (Exception e)
            {

            }
        }
        return path;
    }
    @Override
    public boolean onJsAlert(android.webkit.WebView view, String url, String message, final android.webkit.JsResult result) {

        return super.onJsAlert(view, url, message, result);
    }
    @Override
    public  boolean onJsConfirm(android.webkit.WebView view, String url, String message,final JsResult result)
    {

        Log.d("WebView", "message=" + message);
        // Stays true for every handled command, telling the WebView the dialog was dealt with;
        // only the fall-through branch replaces it.
        boolean ret = true;

        if (message.startsWith("scheme://")) {
            // Cancelling answers the page's confirm() call with false, since no dialog is shown.
            result.cancel();
            try {
                if (message.indexOf("scheme://") != -1) {
                    String schemeStr = message.replaceAll("scheme://", "");
                    schemeStr = schemeStr + "://";
                    Uri uri = Uri.parse(schemeStr);

                    Intent intent = new Intent();
                    Log.d("WebView", "uri=" + uri);
                    intent.setData(uri);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    JJDDZ.instance.startActivity(intent);
                }
            } catch (Exception e) {
            }

        } else if (message.startsWith("pkg://")) {
            result.cancel();

            String pakcageStr = message.replaceAll("pkg://", "");
            PackageManager pm = JJDDZ.instance.getPackageManager();
            Log.d("WebView", "pakcageStr=" + pakcageStr);
            Intent it = new Intent();

            try {
                it = pm.getLaunchIntentForPackage(pakcageStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // no launch intent when the package is not installed
            if (it != null) {
                JJDDZ.instance.startActivity(it);
            }
        }
        else if (message.startsWith("query://")) {
            result.cancel();

            String pakcageStr = message.replaceAll("query://", "");
            boolean app_installed = JJDDZ.IsAppInstalled(pakcageStr);
            Log.d("WebView", "pakcageStr=" + pakcageStr + ",install=" + app_installed);
            // Calls the page's appToWebCallback with appInstall set to 1 when the package is
            // installed and 0 when it is not.
            view.loadUrl("javascript: appToWebCallback(appInstall="+(app_installed?1:0)+")");
        }
        else if(message.compareTo("shake://webview") == 0)
        {
            result.cancel();
            JJDDZ.playVibrate();
        }
        else if(message.startsWith("music://"))
        {
            result.cancel();
            if(message.compareTo("music://pause") == 0)
            {
                WestWebViewClient.pauseBackGroundMusic();
            }
            else if(message.compareTo("music://resume") == 0)
            {
                WestWebViewClient.resumeBackGroundMusic();

            }
        }
        else if(message.startsWith("goto://"))
        {
            result.cancel();
            Intent intent = new Intent();
            String gotoUrl = message.replaceFirst("goto", "http");
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(gotoUrl));
            JJDDZ.instance.startActivity(intent);

        }
        else if(message.compareTo("capture://webview") == 0)
        {
            result.cancel();
            // The drawing cache is enabled only for this capture and is disabled again afterwards,
            // even when saving fails.
            view.setDrawingCacheEnabled(true);
            Bitmap bitmap = view.getDrawingCache();
            try {
                String path = getAppDirectory()+"/webshare.jpg";
                File file = new File(path);
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                // Writes a JPEG at quality 50 to a fixed file name, so each capture overwrites the
                // previous one.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                // The path is recorded only after the file is written, so a failed save leaves any
                // earlier pending path in place.
                MyWebChromeClient.pendingSharePath = path;
                Log.d("WebView", "save webview path"+path);
            } catch (Exception e) {
                e.printStackTrace();
            }
            view.setDrawingCacheEnabled(false);
        }
        else if(message.compareTo("share://WXTimeline") == 0)
        {
            result.cancel();
            // Share requests run on the GL thread via queueEvent. The path is checked there and
            // cleared after use, so each capture is shared at most once and a share with no
            // pending capture does nothing. The four share targets pass type codes 0 to 3.
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    if(pendingSharePath.length() != 0)
                    {
                        onShareFormWebView(pendingSharePath, 0);
                        pendingSharePath = "";
                    }
                }
            });
        }
        else if(message.compareTo("share://WXSession") == 0)
        {
            result.cancel();
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    if(pendingSharePath.length() != 0)
                    {
                        onShareFormWebView(pendingSharePath, 1);
                        pendingSharePath = "";
                    }
                }
            });
        }
        else if(message.compareTo("share://QQFriend") == 0)
        {
            result.cancel();
            Log.d("WebView", "message = "+message+",path ="+pendingSharePath);
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    if(pendingSharePath.length() != 0)
                    {
                        onShareFormWebView(pendingSharePath, 2);
                        pendingSharePath = "";
                    }
                }
            });
        }
        else if(message.compareTo("share://QQZone") == 0)
        {
            result.cancel();
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    if(pendingSharePath.length() != 0)
                    {
                        onShareFormWebView(pendingSharePath, 3);
                        pendingSharePath = "";
                    }
                }
            });
        }
        else if(message.startsWith("fakelink://"))
        {
            result.cancel();

            // The whole message, prefix included, is handed over, and FakeLinkTask strips the
            // prefix on the GL thread.
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new FakeLinkTask(message));
        }
        else{
            ret = super.onJsConfirm(view, url, message, result);
        }
        return ret;
    }
    public static final class FakeLinkTask implements Runnable {
        private String url;

        public FakeLinkTask(String url){
            this.url = url;
        }

        @Override
        public void run() {
            try {
                String schemeStr = "";
                if (this.url.indexOf("fakelink://") != -1) {
                    schemeStr = this.url.replaceAll("fakelink://", "");
                    if(schemeStr.length() != 0)
                    {
                        Log.d("WebView", "fakelink->schemeStr="+schemeStr);
                        saveFakeLinkUrl(schemeStr);
                    }
                }
            } catch (Exception e) {

            }
        }
    }
    /**
     * Implemented in native code, and called here only from Runnables queued on the GL thread.
     */
    private native  static void onShareFormWebView(String path ,int type);
    private native static void saveFakeLinkUrl(String url);
}
