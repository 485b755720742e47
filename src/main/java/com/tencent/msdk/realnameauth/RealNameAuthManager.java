/*
 * Runs a real-name authentication flow for a player. StartRealNameAuth stores the player's
 * identity data and the listener in the shared singleton, then posts MSG_START to a main-looper
 * Handler. The handler parses extInfo and, by showType, opens a high-risk image dialog, an H5 page
 * or the native view, or reports success at once. Clicks on the web page close it with a JSON
 * close message, which OnWebRealNameAuthNotify parses before forwarding flag and desc. Every
 * result goes through onRealNameAuthNotify as a MSG_CALLBACK, so the listener always runs on the
 * main thread. A second start before the first ends overwrites the stored fields.
 */
package com.tencent.msdk.realnameauth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.msdk.realnameauth.model.CloudParameters;
import com.tencent.msdk.realnameauth.tool.PluginUtil;
import com.tencent.msdk.sdkwrapper.realname.RealNameWrapper;
import com.tencent.msdk.webviewx.api.MSDKWeb;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 防沉迷认证实现
 */
public class RealNameAuthManager {

    /**
     * Message code that makes the main-thread handler run startRealNameProcessInMainThread.
     */
    private static final int MSG_START = 1;

    /**
     * Message code that carries a result: the flag in arg1 and the description in obj.
     */
    private static final int MSG_CALLBACK = 2;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile RealNameAuthManager instance = null;

    public static final int FLAG_MSDK_SERVER_ERROR = -2;
    public static final int FLAG_NETWORK_ERROR = -1;
    public static final int FLAG_SUCCEED = 0;
    public static final int FLAG_CLOSE_BY_USER = -3;

    /**
     * A failure to set up the image dialog reports the same value as a user close (-3), so
     * listeners cannot tell the two apart.
     */
    public static final int FLAG_IMAGEDIALOG_INIT_FAIL = FLAG_CLOSE_BY_USER;

    private RealNameAuthListener realNameAuthListener;

    /**
     * 当前是否点击认证按钮过
     */
    private boolean clickButton = false;

    private String openid;
    private String accesstoken;
    private int platform;
    private String nickName;
    public Activity activity = null;

    /**
     * Filled from the "serial_number" key of extInfo and appended to the H5 URL; it stays empty
     * until a start parses extInfo.
     */
    private String mSerialNumber = "";

    /**
     * Expected to be JSON with string keys "serial_number" and "prajnaExt"; anything else ends the
     * flow as success.
     */
    private String extInfo;

    private RealNameAuthManager(){

    }

    /**
     * The unsynchronized first check skips locking once the instance exists; the second check
     * inside the lock stops two threads from both creating one.
     */
    public static RealNameAuthManager getInstance() {
        if (instance == null) {
            synchronized (RealNameAuthManager.class) {
                if (instance == null) {
                    instance = new RealNameAuthManager();
                }
            }
        }
        return instance;
    }

    /**
     * 开始防沉迷认证
     *@param activity 当前activity
     * @param realNameAuthListener 认证结果回调
     */
    public void StartRealNameAuth(final Activity activity, int platform, String openid, String accessToken, String nickName, String extInfo, RealNameAuthListener realNameAuthListener){
        PluginUtil.logDebug("StartRealNameAuth");
        this.realNameAuthListener = realNameAuthListener;
        this.activity = activity;
        clickButton = false;
        this.platform = platform;
        this.openid = openid;
        this.accesstoken = accessToken;
        this.nickName = nickName;
        this.extInfo = extInfo;

        // The work is posted instead of run directly, so it always runs on the main thread and
        // happens after this method has returned.
        if (mainHandler != null) {
            Message mainMsg = mainHandler.obtainMessage();
            mainMsg.what = MSG_START;
            mainHandler.sendMessage(mainMsg);
        }
    }

    /**
     * h5认证认证结束回调
     */
    private MSDKWeb.WebEventLisenter webWebEventLisenter = new MSDKWeb.WebEventLisenter() {
        @Override
        public void OnClose(String msgContent) {
            OnWebRealNameAuthNotify(msgContent);
        }
        @Override
        public void OnClick(int viewId) {
            // Any click marks the session, so the close that follows is counted in the statistics
            // reported by OnWebRealNameAuthNotify.
            clickButton = true;
            switch (viewId){
                // View 0 closes with an empty close message. View 1 records flag -3 (user cancel)
                // and view 2 records flag 0, but each only when the page has not already set a
                // close message.
                case 0:
                    MSDKWeb.setCloseMsg("");
                    MSDKWeb.closeWeb();
                    break;
                case 1:
                    if(TextUtils.isEmpty(MSDKWeb.getCloseMsg())){
                        MSDKWeb.setCloseMsg("{\"flag\":-3,\"desc\":\"real name auth user cancel\"}");
                    }
                    MSDKWeb.closeWeb();
                    break;
                case 2:
                    if(TextUtils.isEmpty(MSDKWeb.getCloseMsg())){
                        MSDKWeb.setCloseMsg("{\"flag\":0}");
                    }
                    MSDKWeb.closeWeb();
                    break;
                default:
                    MSDKWeb.closeWeb();
                    break;
            }
        }
    };

    /**
     * h5页面触发认证结束回调
     * flag=0为认证通道的
     * 其他值为异常错误码
     * @param response
     */
    public void OnWebRealNameAuthNotify(String response) {
        // An empty response only reports the click statistic; the listener is not notified.
        if(TextUtils.isEmpty(response)){
            if (clickButton) {
                RealNameWrapper.reportData(6);//点击认证按钮
            }
            clickButton = false;
            return;
        }
        int flag = FLAG_NETWORK_ERROR;
        String des = "";
        JSONObject res;
        try {
            res = new JSONObject(response);
            // optInt returns 0 when "flag" is absent, so a JSON message without a flag counts as
            // success.
            flag = res.optInt("flag");
            des = res.optString("desc");
            // Statistics are sent only after a button click, and clickButton is reset so one close
            // is counted once.
            if (clickButton) {
                if (flag == 0) {
                    RealNameWrapper.reportData(7);//认证成功
                } else{
                    RealNameWrapper.reportData(8);//认证失败
                }
                clickButton = false;
            }
            onRealNameAuthNotify(flag, des);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    /**
     * 认证结果回调
     * @param flag
     * @param desc
     */
    public void onRealNameAuthNotify(int flag, String desc) {
        // The flag travels in arg1 and the description in obj. handleMessage reads them back on
        // the main thread.
        if (mainHandler != null) {
            Message mainMsg = mainHandler.obtainMessage();
            mainMsg.what = MSG_CALLBACK;
            mainMsg.arg1 = flag;
            mainMsg.obj = desc;
            mainHandler.sendMessage(mainMsg);
        }
    }

    /**
     * 执行认证逻辑
     * 进入判断流程，看是否走官方认证页面，自定义认证页面，还是老认证
     */
    private void startRealNameProcessInMainThread() {
        PluginUtil.logDebug("startRealNameProcess");
        JSONObject exInfo = null;
        String prajnaExt = "";
        try {
            PluginUtil.logDebug("startRealNameProcessInMainThread exinfo :" + extInfo);
            exInfo = new JSONObject(extInfo);
            // getString throws JSONException when either key is missing, which lands in the catch
            // below.
            mSerialNumber = exInfo.getString("serial_number");
            prajnaExt = exInfo.getString("prajnaExt");
            CloudParameters cloudParameters = new CloudParameters();
            cloudParameters.parseJsonOnlyBody(prajnaExt);
            if (cloudParameters.showType == 1) {//高风险弹窗
                highRiskAuth(cloudParameters);//高风险认证
            } else if (cloudParameters.showType == 2) {
                h5RealNameAuth(cloudParameters);//h5认证
            } else if (cloudParameters.showType == 3) {
                oldRealNameAuth();//原生认证页面
            }else{
                onRealNameAuthNotify(FLAG_SUCCEED, "");
            }
        } catch (JSONException e) {
            // Malformed extInfo or a missing key is treated as needing no authentication, so the
            // listener gets FLAG_SUCCEED with an empty description.
            onRealNameAuthNotify(FLAG_SUCCEED, "");
        }
    }

    /**
     * 高风险用户认证
     * @param cloudParameters
     */
    private void highRiskAuth(final CloudParameters cloudParameters){
        // When the dialog returns flag 0, the authentication page opens. Any other flag is passed
        // straight to the listener. Unlike h5RealNameAuth, no serial_number is appended to this
        // URL.
        ImageDialog imgDialog  = new ImageDialog(activity, cloudParameters,new ImageDialog.EventCallback() {
            @Override
            public void callback(int flag, String desc) {
                PluginUtil.logDebug("image dialog event flag:" + flag + ", desc:" + desc);
                if (flag == 0){
                    String url = PluginUtil.getEncodeUrl(cloudParameters.webveiwFrameRet.openurl, platform, openid, accesstoken, nickName);
                    MSDKWeb.init(activity);
                    MSDKWeb.openWebWithConfig(url, cloudParameters.webveiwFrameRet, webWebEventLisenter);
                    RealNameWrapper.reportData(5); //开始认证
                }else{
                    onRealNameAuthNotify(flag, desc);
                }
            }
        });
        imgDialog.show();
    }

    /**
     * h5实名认证
     * @param cloudParameters
     */
    private void h5RealNameAuth(CloudParameters cloudParameters) {
        // With no frame config or no URL, the flow ends as success.
        if (cloudParameters.webveiwFrameRet == null || TextUtils.isEmpty(cloudParameters.webveiwFrameRet.openurl)) { //url 为空
            onRealNameAuthNotify(FLAG_SUCCEED, "");
        } else {
            String url = PluginUtil.getEncodeUrl(cloudParameters.webveiwFrameRet.openurl, platform, openid, accesstoken, nickName);
            // Added as an extra query parameter; for example, serial "abc" adds
            // "&serial_number=abc" to the encoded URL.
            url = url + "&serial_number=" + mSerialNumber;
            MSDKWeb.init(activity);
            MSDKWeb.openWebWithConfig(url, cloudParameters.webveiwFrameRet, webWebEventLisenter);
            RealNameWrapper.reportData(5); //开始认证
        }
    }

    //老认证接口
    private void oldRealNameAuth(){
        // No result is posted here, so this method never calls the listener itself.
        RealNameWrapper.startRealNameNativeView();
    }


    /**
     * 切换到主线程
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                if (msg.what == MSG_CALLBACK) {
                    int flag = msg.arg1;
                    String desc = "";
                    // desc falls back to an empty string when obj is missing or not a String.
                    if (msg.obj != null && msg.obj instanceof String) {
                        desc = (String) msg.obj;
                    }
                    // Without a listener the result is dropped.
                    if (realNameAuthListener != null) {
                        realNameAuthListener.onRealNameAuthFinished(flag, desc);
                    }
                }else if (msg.what == MSG_START) {
                    startRealNameProcessInMainThread();
                }
                else {
                    PluginUtil.logError("unknown message");
                }
            }
        }
    };
}
