/*
 * Downloads an APK through Android's DownloadManager and shows its progress in a dialog. When the
 * file name is the default, it installs the file directly. Otherwise it treats the file as a diff
 * and rebuilds a full APK from the installed package through a native call, then installs that.
 * The constructor registers two broadcast receivers and calls startDownload, which either resumes
 * a download id saved in the default SharedPreferences or enqueues a new one. A background thread
 * posts MSG_UPDATE each second; the handler's updateProgress then queries DownloadManager and
 * posts MSG_PROGRESS or MSG_DWFAIL, and a progress of 100 leads to downloadComplete. The downok
 * flag ends that polling loop, and the State field holds back installation while the host is
 * paused until onResume.
 */
package com.jaltalio.mic;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltalio.jjddz.FileLog;
import com.jaltalio.jjddz.JJDDZ;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.qqgame.qqlord.R;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.UUID;

/**
 * One instance drives one download and keeps its counters in instance fields, but apkName and
 * absoluteDownloadPath are static, so each new instance overwrites them for static callers such as
 * delLastApk.
 */
@SuppressLint({ "NewApi", "ParserError" })
public class jjddzDownloader {

    static final String tag = "jjddzDownload";
    // Set by the constructor from the URL's last path segment; whether it equals apkNameDefault
    // decides between a full install and a diff restore in downloadComplete.
    static String apkName = "JJDDZ.apk";
    static final String apkNameDefault = "JJDDZ.apk";
    // Written only by getDownloadPath, so callers refresh it through that method before use.
    static String absoluteDownloadPath;
    // Preference key for the saved DownloadManager id: a value of 0 or more means a task to
    // resume, and -1 is written after install or clearDownload.
    private static final String DL_ID = "downloadId";
    private static final String jjddzPackage = "com.jaltalio.jjddz";

    public static final int MSG_DWPACKSIZE = 1;
    public static final int MSG_PROGRESS = 2;
    public static final int MSG_DWFAIL = 3;
    public static final int MSG_UPDATE =4;
    public static final int MSG_PACKAGE_ADDED =5;
  
    // Initial value only; startRestore replaces it with a folder under the app's external files
    // dir before the patched APK is written.
    static String newApkPath =  "/sdcard/Tencent/JaltaLio/jjddz/";
    static String newApk = newApkPath +  apkNameDefault;
    private Context mContext;
    private String httpDownloadUrl = "";
    DownloadManager manager;
    private SharedPreferences prefs;
    // Shared query whose id filter is set in queryDownloadStatus and then reused on every
    // updateProgress call.
    DownloadManager.Query query = new DownloadManager.Query();
    // -1 until enqueue or a resumed id from prefs; onComplete only reacts to broadcasts carrying
    // this id.
    long lastDownload = -1;
    boolean isDelDownloadApk = false;
    boolean isDelDownloadTask = false;
    Cursor cursor;
    // True means no polling loop is active; queryDownloadStatus starts a thread only when it is
    // true, the thread sets it false, and setting it true again ends the loop after its next
    // sleep.
    boolean downok = true;
    // Percentage from 0 to 100, copied from each MSG_PROGRESS message.
    private int progress = 0;
    private boolean interceptFlag = false;
    private ProgressBar mProgress;
    private TextView mTextView;
    private AlertDialog downloadDialog;
    private IDownloadStatusCallback mDownloadCallback;
    private String InstallApkPath;
    Thread downloadThread = null;
    // Set when DownloadManager reports no total size, which makes the polling thread ask the
    // server for Content-Length instead.
    boolean updateTotalSize = false;
    // Byte count from the previous poll, used for the size-less progress estimate and the dialog
    // text.
    long dowsize = 0;
    long totalsize = 0;
    String oldApk;
    String diffApk;
    // Pause defers installs, and Install marks one waiting for onResume.
    State state = State.Resume;

    // Native merge of the installed APK with a downloaded diff into newapk; startRestore treats
    // true as success.
    public static native boolean restoreApk(String old, String newapk,
            String diff);

    @SuppressLint("NewApi")
    public jjddzDownloader(Context context, String httpurl) {
    
        mContext = context;
        // The context must implement IDownloadStatusCallback, or this cast throws
        // ClassCastException.
        mDownloadCallback = (IDownloadStatusCallback) context;
        httpDownloadUrl = httpurl;
        int index = httpDownloadUrl.lastIndexOf("/");
        apkName = httpDownloadUrl.substring(index + 1);
        FileLog.Print(Log.DEBUG, "apkName:" + apkName);
        //非默认包名时,文件名前加渠道号
        if (!apkNameDefault.equals(apkName)) {

            // With channel id "10", "x.apk" becomes "10_x.apk", and the URL's last segment is
            // rewritten to the same name, so the server file must carry the channel prefix.
            apkName = WGPlatform.WGGetChannelId() + "_" + apkName;
            
            httpDownloadUrl = httpDownloadUrl.substring(0, index + 1) + apkName;

        }
        //追加随机参数
        httpDownloadUrl = httpDownloadUrl + "?" + UUID.randomUUID().toString();
        FileLog.Print(Log.DEBUG, "httpDownloadUrl:" + httpDownloadUrl);

        manager = (DownloadManager) mContext
                .getSystemService(Context.DOWNLOAD_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Both receivers stay registered until onDestroy or finalize unregisters them.
        mContext.registerReceiver(onComplete, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        mContext.registerReceiver(onNotification, new IntentFilter(
                DownloadManager.ACTION_NOTIFICATION_CLICKED));

        FileLog.Print(Log.DEBUG, "apkName:" + apkName);
        // Constructing the object starts work at once and shows the progress dialog.
        startDownload();
    }
    
    

    // True only when the key exists and holds 0 or more; a missing key or -1 gives false.
    public static boolean isExistDownloadTask(Context context) {
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains(DL_ID)) {
            long dlid = prefs.getLong(DL_ID, -1);
            if (dlid >= 0) {

                return true;
            }
        }
        return false;
    }

    // Acts only while downok is false, that is while polling runs, so a repeated 100 from both the
    // poll and the completion broadcast installs or restores at most once per loop.
    public void downloadComplete() {
        FileLog.Print(Log.DEBUG, "downloadComplete");
        if (downok == false) {
            // Refreshes the static path, which may have been set from another apkName.
            getDownloadPath();
            if (apkNameDefault.equals(apkName)) {
                stopDownload();
                FileLog.Print(Log.DEBUG, "full package");
                InstallApkPath = absoluteDownloadPath;
                if(install(absoluteDownloadPath)){
                    prefs.edit().clear();
                    // A saved id of -1 keeps startDownload from resuming this finished task.
                    prefs.edit().putLong(DL_ID, -1).commit();
                }else{
                    showRetryDownloadDialog("提示",  "重试",  "取消", "安装文件不存在，重新下载？");  
                }
            } else {
                FileLog.Print(Log.DEBUG, "diff package");
                // Ends polling before the restore; the progress dialog stays open until restoreApk
                // succeeds.
                downok = true;
                startRestore();
            }

        }
    }

    // The host must forward its lifecycle calls here, or a deferred install never runs.
    public void onPause() {
        FileLog.Print(Log.DEBUG, "downloader.onPause()");
        state = State.Pause;
        FileLog.Print(Log.DEBUG, "state:" + state);
    }

    public void onResume() {
        FileLog.Print(Log.DEBUG, "downloader.onResume()");
        FileLog.Print(Log.DEBUG, "state:" + state);
        // Replays an install that install() deferred while paused, using the path saved in
        // InstallApkPath.
        if (state == State.Install) {
            install(InstallApkPath);
        }
        state = State.Resume;
    }

    // Marks that no task is saved and removes the current DownloadManager entry if one was
    // enqueued or resumed.
    void clearDownload() {
        FileLog.Print(Log.DEBUG, "clearDownload");
        prefs.edit().clear();
        prefs.edit().putLong(DL_ID, -1).commit();
        if(lastDownload >= 0)
        {
            manager.remove(lastDownload);
        }

    }

    // Only ends polling and closes the dialog; the DownloadManager task itself keeps running.
    void stopDownload() {
        FileLog.Print(Log.DEBUG, "stopDownload");
        downok = true;
        closeDownloadDig();
    }

    public boolean isDownloadComplete() {

        return progress == 100;
    }

    @Override
    protected void finalize() throws Throwable {
        if (onComplete != null) {
            mContext.unregisterReceiver(onComplete);
        }

        if (onNotification != null) {
            mContext.unregisterReceiver(onNotification);
        }

    }

    protected void onDestroy() {

        if (onComplete != null) {
            mContext.unregisterReceiver(onComplete);
        }

        if (onNotification != null) {
            mContext.unregisterReceiver(onNotification);
        }
    }

    // Uses the same relative name that download passes to setDestinationInExternalFilesDir, but
    // resolves the directory from JJDDZ.instance rather than mContext.
    static String getDownloadPath() {

        absoluteDownloadPath = JJDDZ.instance.getExternalFilesDir(null)
                .getAbsolutePath() + "/" + apkName;
        Log.v(tag, "absoluteDownloadPath:" + absoluteDownloadPath);
        return absoluteDownloadPath;
    }

    // Runs on the handler's thread from MSG_UPDATE, reads each row matching the saved id, and
    // reports back through the same handler.
    void updateProgress() {

        cursor = manager.query(query);
        
        if(cursor == null)
        {
            Log.i(tag, "cursor == null");
            
        }
        else
        {
        while (cursor.moveToNext()) {
            // The total size is read only once; a zero or negative value sets updateTotalSize so
            // the polling thread fetches it over HTTP.
            if (totalsize <= 0 && !updateTotalSize) {
                int fileIndex = cursor
                        .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                Log.i(tag, "fileIndex:" + fileIndex);
                totalsize = cursor.getLong(fileIndex);
                Log.i(tag, "totalsize:" + totalsize);
                if (totalsize <= 0) {
                    updateTotalSize = true;
                }
                if (totalsize > 0) {
                    Message msg = new Message();
                    msg.what = MSG_DWPACKSIZE;
                    msg.arg1 = (int) totalsize;
                    handler.sendMessage(msg);
                    Log.i(tag, "sendMessage:MSG_DWPACKSIZE");
                }

            }
            long curdowsize = cursor
                    .getLong(cursor
                            .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            Log.i(tag, "curdowsize:" + curdowsize);
            if (totalsize > 0) {
                // Multiplies before dividing so integer math keeps the percentage; 3,000,000 of
                // 12,000,000 bytes gives 25.
                progress = (int) ((curdowsize * 100) / totalsize);

            } else {
                // Without a total size, each poll where the byte count grew past a non-zero
                // earlier value adds 5, so 20 such polls reach exactly 100, which the handler
                // treats as completion.
                if (curdowsize > dowsize && dowsize > 0) {
                    if (progress < 100) {
                        progress = progress + 5;
                    }
                }
            }

            dowsize = curdowsize;
            // A failed row sends its reason code; every other status, including successful, sends
            // the current percentage.
            if (downloadStatus(cursor) == DownloadManager.STATUS_FAILED) {
                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                int columnReason = cursor.getInt(columnIndex);
                Message msg = new Message();
                msg.what = MSG_DWFAIL;
                msg.arg1 = columnReason;
                handler.sendMessage(msg);
                Log.i(tag, "sendMessage:MSG_DWFAIL");
                
            } else {
                // 发送MSG_PROGRESS消息
                Message msg = new Message();
                msg.what = MSG_PROGRESS;
                msg.arg1 = progress;
                handler.sendMessage(msg);
                Log.i(tag, "sendMessage:MSG_PROGRESS");

            }
        }

        cursor.close();
        }

    }

    // Logs the status and returns the raw value; the default branch logs the failed text but still
    // returns the unmapped status.
    private int downloadStatus(Cursor c) {
        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

        switch (status) {
            case DownloadManager.STATUS_PAUSED:
                FileLog.Print(Log.DEBUG, "Download STATUS_PAUSED");
                break;
            case DownloadManager.STATUS_PENDING:
                FileLog.Print(Log.DEBUG, "Download STATUS_PENDING");
                break;
            case DownloadManager.STATUS_RUNNING:
                FileLog.Print(Log.DEBUG, "Download STATUS_RUNNING");
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                FileLog.Print(Log.DEBUG, "Download STATUS_SUCCESSFUL");
                break;
            case DownloadManager.STATUS_FAILED:
                FileLog.Print(Log.DEBUG, "Download STATUS_FAILED");
                break;
            default:
                FileLog.Print(Log.DEBUG, "Download STATUS_FAILED");
                break;
        }

        return status;
    }

    // Maps a DownloadManager reason to the message shown in the retry dialog; any reason not
    // listed gets the unknown-error text.
    String failMessage(int columnReason) {

        String failMessage = "";
        switch (columnReason) {
            case DownloadManager.ERROR_CANNOT_RESUME:
                failMessage = "下载失败，无法重新开始任务";
                break;

            case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                failMessage = "下载失败，设备没找到";
                break;

            case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                failMessage = "文件已存在";
                break;

            case DownloadManager.ERROR_FILE_ERROR:
                failMessage = "下载失败，文件错误";
                break;

            case DownloadManager.ERROR_HTTP_DATA_ERROR:
                failMessage = "下载失败，http数据错误";
                break;

            case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                failMessage = "下载失败，空间不足";
                break;

            case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                failMessage = "下载失败，重定向太多";
                break;

            case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                failMessage = "下载失败，未处理http";
                break;

            case DownloadManager.ERROR_UNKNOWN:
                failMessage = "下载失败，未知错误";
                break;
            default:
                failMessage = "下载失败，未知错误";
                break;
        }
        return failMessage;

    }

    // Returns false only when the file is missing; a deferred install still returns true, so
    // callers clear the saved id before the installer appears.
    public boolean install(String path) {
        File apkfile = new File(path);
        boolean flag = true;
        if (!apkfile.exists()) {
            FileLog.Print(Log.DEBUG, " apkfile is not exists");
            flag = false;
        } else {
            FileLog.Print(Log.DEBUG, " install :" + path);
            FileLog.Print(Log.DEBUG, "state:" + state);
            // While the host is paused the installer is not launched; onResume calls this again
            // with InstallApkPath.
            if (state == State.Pause) {
                state = State.Install;
            } else {
                // 安装
                Intent i = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK lets startActivity work when mContext is not an Activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                        "application/vnd.android.package-archive");
                mContext.startActivity(i);
            }
        }
        return flag;
    }

    // Posts a 100 progress only for this app's own enqueued id, and the handler then calls
    // downloadComplete.
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {

            if (intent.getAction().equals(
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long id = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                FileLog.Print(Log.DEBUG, " download complete! id : " + id);
                FileLog.Print(Log.DEBUG, "lastDownload: " + lastDownload);

                if (mContext.getPackageName().equals(ctxt.getPackageName()) && id == lastDownload) {
                    Message msg = new Message();
                    msg.what = MSG_PROGRESS;
                    msg.arg1 = 100;
                    handler.sendMessage(msg);
                    Log.i(tag, "sendMessage:MSG_PROGRESS");

                }

            }

        }
    };

    // Brings the host screen forward when any download notification of this package is clicked;
    // the id is only logged.
    BroadcastReceiver onNotification = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctxt, Intent intent) {
            FileLog.Print(Log.DEBUG, " onNotification ");
            if (intent.getAction().equals(
                    DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
                long id = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                FileLog.Print(Log.DEBUG, " ACTION_NOTIFICATION_CLICKED id : "
                        + id);
                FileLog.Print(Log.DEBUG,
                        " context.getPackageName() : " + ctxt.getPackageName());
                if (mContext.getPackageName().equals(ctxt.getPackageName())) {
                    notifyCationClicked(id);

                }

            }

        }
    };

    // Starts mContext's own class with REORDER_TO_FRONT, so mContext must be a declared Activity
    // and its existing instance comes to the front.
    void notifyCationClicked(long id) {

        FileLog.Print(Log.DEBUG, " notifyCationClicked : " + id);
        Intent it = new Intent();
        it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        it.setClass(mContext, mContext.getClass());
        mContext.startActivity(it);

    }

    private void queryDownloadStatus() {

        FileLog.Print(Log.DEBUG, "queryDownloadStatus: downok " + downok);

        // Starting a loop only when none is active keeps a second call from adding another poller.
        if (downok) {

            // Falls back to id 0 when no key was saved.
            long index = prefs.getLong(DL_ID, 0);

            FileLog.Print(Log.DEBUG, "index:" + index);

            query.setFilterById(index);// 过滤下载id

            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    FileLog.Print(Log.DEBUG, "run");
                    downok = false;
                    
                    progress = 0;
                    while (!downok) {

                        // HttpURLConnection gives -1 when the length is unknown, which keeps the
                        // flag set so the request is repeated on the next pass.
                        if (updateTotalSize && totalsize <= 0) {
                            try {
                                URL url = new URL(jjddzDownloader.this.httpDownloadUrl);

                                HttpURLConnection conn;
                                conn = (HttpURLConnection) url.openConnection();

                                conn.connect();

                                totalsize = conn.getContentLength();
                                FileLog.Print(Log.DEBUG, "conn.getContentLength():" + totalsize);

                                conn.disconnect();
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.getMessage();
                                e.printStackTrace();
                            }
                            if(totalsize > 0)
                            {
                            updateTotalSize = false;
                            }
                        }

                        // 发送MSG_UPDATE消息
                        Message msg = new Message();
                        msg.what = MSG_UPDATE;
                        handler.sendMessage(msg);
                        Log.i(tag, "sendMessage:MSG_UPDATE");

                        // 休眠
                        try {
                            // One-second polling period, which is also the delay before a cleared
                            // downok stops the loop.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }

            };

            downloadThread = new Thread(runnable);

            downloadThread.start();

        }

    }

    // Removes every id from 0 up to and including lastDownload, not just this task.
    public void delDownloads() {
        for (int i = 0; i <= lastDownload; i++) {
            manager.remove(i);
        }
    }

    // A saved id of 0 or more is resumed without enqueueing again: the dialog reopens and polling
    // restarts on that id.
    public void startDownload() {
        FileLog.Print(Log.DEBUG, "startDownload");
        if (prefs.contains(DL_ID)) {
            long dlid = prefs.getLong(DL_ID, -1);
            if (dlid >= 0) {
                lastDownload = prefs.getLong(DL_ID, 0);
                Log.v(tag, "lastDownload:" + lastDownload);
                showDownloadDialog();
                queryDownloadStatus();
                return;
            }
        }

        download();
    }

    @SuppressWarnings("deprecation")
    void download() {
        FileLog.Print(Log.DEBUG, "download");

        // Writing to external files needs mounted storage; otherwise only the retry dialog
        // appears.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            getDownloadPath();
            // Removes an earlier file at the destination path before the new request is enqueued.
            delDownloadApk(absoluteDownloadPath);
            // Only when isDelDownloadTask is set, removes ids 0 up to but not including
            // lastDownload.
            if (isDelDownloadTask) {
                for (int i = 0; i < lastDownload; i++) {
                    manager.remove(i);
                }
            }
            Log.v(tag, Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    .getAbsolutePath());
            Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    .mkdirs();
            Log.i(tag, "mkdirs()");
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(httpDownloadUrl));

            Log.i(tag, "Uri.parse");

            request.setTitle("下载");

            request.setDescription(apkName);

            Log.i(tag, "setShowRunningNotification");

            request.setShowRunningNotification(true);
            
            // The download may run over mobile data as well as Wi-Fi.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE  
                    | DownloadManager.Request.NETWORK_WIFI);

            Log.i(tag, "setVisibleInDownloadsUi");

            request.setVisibleInDownloadsUi(true);

            Log.i(tag, "setDestinationInExternalFilesDir");

            request.setDestinationInExternalFilesDir(mContext, null,
                    apkName);

            Log.i(tag, "manager.enqueue");
            
            // If enqueue throws, nothing is saved and the user gets the unknown-error retry
            // dialog.
            try{
            	lastDownload = manager.enqueue(request);
            }
            catch(Exception e)
            {
            	showRetryDownloadDialog("提示",  "重试",  "取消", failMessage(DownloadManager.ERROR_UNKNOWN));
            	return;
            }
            prefs.edit().clear();
            // Saving the id lets a later instance resume through startDownload and
            // isExistDownloadTask.
            prefs.edit().putLong(DL_ID, lastDownload).commit();
            Log.i(tag, "lastDownload:" + lastDownload);
            // Resets the counters so percentages and the size lookup start fresh; the thread
            // resets progress.
            dowsize = 0;
            totalsize = 0;
            showDownloadDialog();

            queryDownloadStatus();

        } else {
            Log.i(tag, "showRetryDownloadDialog");  
            showRetryDownloadDialog("提示",  "重试",  "取消", "下载失败，sd卡当前不存在或不可写。");     
        }
    }

    // Scans the installed packages in order and returns the first match's sourceDir, or an empty
    // string when the package is not installed.
    @SuppressLint("ParserError")
    String getApkPath(String pkName) {  
        List<PackageInfo>  pkgList= mContext.getPackageManager().getInstalledPackages(0);  
        String path="";  
        if (pkgList != null) {  
            for (int i = 0; i < pkgList.size(); i++) {  
                PackageInfo info = pkgList.get(i);  
                if (info.packageName != null && info.packageName.equals(pkName)) {     
                    
                    Log.i(tag,  "Package[" + pkName  
                                   + "]:is installed.");  
                    path=info.applicationInfo.sourceDir;  
                    break;  
                }  
            }                           
        }  
        Log.i(tag, "path:"+path);  
        return path;  
    }  
    void startRestore() {

        Log.i(tag, "startRestore");
        oldApk = getApkPath(jjddzPackage);
        // An empty path from getApkPath makes a File that does not exist, so a missing package
        // ends in the retry dialog.
        File oldapkfile = new File(oldApk);
        diffApk = absoluteDownloadPath;
        File diffApkfile = new File(diffApk);
        
        if (!oldapkfile.exists()) {
            Log.i(tag, oldApk+ oldapkfile.exists());
            showRetryDownloadDialog("提示",  "重试",  "取消", "安装文件不存在，重新下载？");
        } else if (!diffApkfile.exists()) {
            Log.i(tag, diffApk+diffApkfile.exists());
            showRetryDownloadDialog("提示",  "重试",  "取消", "安装文件不存在，重新下载？");     

        } else {   
            // The patched file always gets apkNameDefault as its name, in a folder under the app's
            // external files dir that is created if absent.
            newApkPath = mContext.getExternalFilesDir(null) + "/Tencent/JaltaLio/jjddz/";
            File dir = new File(newApkPath);
            if (!dir.exists()) {
                Log.i(tag, "newApkPath" + newApkPath + "newapkfile.mkdirs");
                dir.mkdirs();
            }
            newApk = newApkPath + apkNameDefault;
            Log.i(tag, "restoreApk" + "  oldApk:" + oldApk + " newApk:"
                    + newApk + " diffApk:" + diffApk);
            // 合并
            Log.i(tag, "restoreApk");
            // Only a successful merge closes the progress dialog and installs; a failure offers a
            // fresh download.
            if (restoreApk(oldApk, newApk, diffApk)) {

                closeDownloadDig();

                InstallApkPath = newApk;
                //安装
                if(install(newApk)){
                	prefs.edit().clear();
                    prefs.edit().putLong(DL_ID, -1).commit();
                }

            } else {
                showRetryDownloadDialog("提示",  "重试",  "取消", "安装文件不存在，重新下载？");
            }
        }
    }
    
    // Safe to call when no dialog is open; the field is nulled so later progress messages skip UI
    // updates.
    private void closeDownloadDig() {
        Log.i(tag, "closeDownloadDig");
        if (downloadDialog != null) {
            downloadDialog.hide();
            downloadDialog.dismiss();
            downloadDialog = null;
        }
    }
    
    
    // Uses the static apkName, so it deletes the file named by the most recently constructed
    // instance.
    public static void delLastApk() {
        delDownloadApk(getDownloadPath());
    }

    // Exceptions are swallowed and the result of delete is not checked.
    public static void delDownloadApk(String path) {

        Log.v(tag, "delDownloadApk:" + path);
        try {
            File apkfile = new File(path);
            if (!apkfile.exists()) {
                Log.v(tag, " apkfile is not exists");
            } else {
                Log.v(tag, " apkfile  delete");
                apkfile.delete();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }
    
    // Each call builds a new dialog and its views and replaces the fields, so handler updates go
    // to the latest one.
    private void showDownloadDialog() {
        // 构造软件下载对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("下载进度");
      
        final LayoutInflater inflater = LayoutInflater
                .from(mContext);
        
        View v = inflater.inflate(R.layout.progress, null);
        mProgress = (ProgressBar) v.findViewById(R.id.progress);
        mTextView = (TextView) v.findViewById(R.id.percent);
        mTextView.setText("");
        builder.setView(v);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel ends polling, forgets and removes the task, tells the host, then deletes
                // any partial file.
                stopDownload();
                clearDownload();

                mDownloadCallback.onDownloadCancelled();

                delDownloadApk(absoluteDownloadPath);
            }
        });
        downloadDialog = builder.create();
        // Back cannot dismiss the dialog, and the key listener consumes the search key.
        downloadDialog.setCancelable(false);
        // 拦截搜索键
        downloadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }

        });
        downloadDialog.show();
    
    }
    
    
    // Retry closes the progress dialog and calls download, which enqueues a new request rather
    // than resuming; Cancel only closes dialogs and leaves the saved id as it is.
    private void showRetryDownloadDialog(String title,String retry,String cancel,String msg) {
        // 构造重试下载载对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(retry, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // 关闭下载对话框
                closeDownloadDig();

                // 重新下载
                download();
            }
        });
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // 关闭下载对话框
                closeDownloadDig();
            }
        });
        builder.create().show();
    }
   
    
    // Returns the external storage root, or an empty string when storage is not mounted.
    public static String getSDPath()
    {
        FileLog.Print(Log.DEBUG, "getSDPath :");
        String sdDir = "";
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))  // 判断sd卡是否存在
        {   
            File dir =  Environment.getExternalStorageDirectory(); //获取根目录  
            FileLog.Print(Log.DEBUG, "sdDir :"+dir.toString());
            sdDir =dir.toString();    
        }   
        return sdDir;

    }
    
    public enum State{
        Resume,
        Pause,
        Install
    }
    
    // A Handler made without a Looper binds to the thread that created this object, and every UI
    // update and DownloadManager query runs there.
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_DWPACKSIZE: {
                    FileLog.Print(Log.DEBUG, "dwpacksize=" + String.valueOf(msg.arg1));

                    break;
                }
                case MSG_PROGRESS: {
                    // This local shadows the field, which is updated at the end of this case.
                    int progress = msg.arg1;
                    FileLog.Print(Log.DEBUG, "progress=" + progress);
                    if (downloadDialog != null) {
                        mProgress.setProgress(progress);

                        Log.i(tag, "dowsize=" + dowsize + " totalsize:"
                                + totalsize);
                        // Byte text is shown only once a total size is known.
                        if (totalsize > 0) {
                            mTextView.setText("已下载: " + dowsize + "/"
                                    + totalsize);

                        }
                    }
                    jjddzDownloader.this.progress = progress;
                    
                    // Reaching 100 by percentage, by the size-less estimate, or by the completion
                    // broadcast all lead here.
                    if (progress == 100) {
                        downloadComplete();
                    }
                    break;
                }
                case MSG_DWFAIL: {
                    
                    // A failure ends polling and closes the progress dialog before the retry
                    // dialog appears.
                    stopDownload();

                    // 显示出错提示
                    int columnReason = msg.arg1;
                    showRetryDownloadDialog("提示",  "重试",  "取消",failMessage(columnReason));

                    break;
                }
                case MSG_UPDATE: {
                    updateProgress();
                    break;
                }

            }

        }

    }; 
    

}
