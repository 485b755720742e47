/*
 * Fetches the authentication UI config from the server. The constructor builds a JSON body from
 * device and app data plus an optional "extend1" object, loads the network implementation by
 * reflection, and gives it the URL and body. execute then sends the request with this object as
 * the listener. onSuccess and onFailure map the outcome to a RealNameAuthManager flag and optional
 * CloudParameters, and sendCallback posts that to a main-looper Handler, so ConfigCallback always
 * runs on the main thread. Calling execute again replaces the stored callback.
 */
package com.tencent.msdk.realnameauth.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.framework.MSDKEnv;
import com.tencent.msdk.pf.WGPfManager;
import com.tencent.msdk.realnameauth.RealNameAuthManager;
import com.tencent.msdk.realnameauth.model.CloudParameters;
import com.tencent.msdk.realnameauth.tool.PluginUtil;
import com.tencent.msdk.stat.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拉取配置请求类
 */
public class ConfigRequest implements NetworkLisenter {

    /**
     * Passed to setUrl together with the platform and openid.
     */
    private static final String PATH_ACTION = "/comm/ui_ctl/";

    private static final int MSG_CALLBACK = 1;

    private NetworkInterface networkHelper = null;

    private ConfigCallback configCallback = null;

    public ConfigRequest(int platform, String openid, String extend){
        String appId = "";
        // The appId is chosen by platform: QQ or Weixin use the matching game app id, and any
        // other platform sends an empty appId.
        if (platform == EPlatform.ePlatform_QQ.val()) {
            appId = MSDKEnv.getInstance().gameInfo.qqAppId;
        } else if (platform == EPlatform.ePlatform_Weixin.val()) {
            appId = MSDKEnv.getInstance().gameInfo.wxAppId;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject clientInfo = new JSONObject();
            // Reads device data through the activity stored by the most recent
            // RealNameAuthManager.StartRealNameAuth call.
            DeviceInfo deviceInfo = new DeviceInfo(RealNameAuthManager.getInstance().activity);
            clientInfo.put("version", "1.0");
            clientInfo.put("appId", appId);
            clientInfo.put("openId", openid);
            clientInfo.put("os", "android");
            clientInfo.put("plat", platform);
            clientInfo.put("gameVersion", PluginUtil.getAppVersion());
            clientInfo.put("msdkVersion", MSDKEnv.getInstance().getMSDKVersion());
            clientInfo.put("envType", "1");
            clientInfo.put("loginPlatform", "");
            clientInfo.put("launchPlatform", "");
            clientInfo.put("channelId", WGPfManager.getInstance().getChannelId());
            clientInfo.put("regChannelId", WGPfManager.getInstance().getRegChannelId());
            clientInfo.put("networkType", deviceInfo.getApn());
            clientInfo.put("osVersion", "android");
            clientInfo.put("deviceModel", deviceInfo.getModel());
            clientInfo.put("deviceCPU", deviceInfo.getCpuInfo());
            clientInfo.put("deviceRAM", deviceInfo.getRAMInfo());
            clientInfo.put("deviceROM", deviceInfo.getROMInfo());
            clientInfo.put("deviceScreen",  deviceInfo.getResolution());
            clientInfo.put("deviceManufacturer", deviceInfo.getManufacturer());
            clientInfo.put("qimei", deviceInfo.getQImei());
            // "qimei" and "matid" carry the same value.
            clientInfo.put("matid", deviceInfo.getQImei());
            clientInfo.put("mid", deviceInfo.getMid());

            jsonObject.put("clientInfo", clientInfo);
            // extend must be a JSON object string. If it is not, the exception is caught, but
            // clientInfo has already been added, so the body is still sent without "extend1".
            if (!TextUtils.isEmpty(extend)){
                JSONObject exInfo = new JSONObject(extend);
                jsonObject.put("extend1", exInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // If the class is missing, cannot be created, or does not implement NetworkInterface,
            // networkHelper stays null and execute reports a network error.
            Class<?> implClazz = Class.forName("com.tencent.msdk.sdkwrapper.realname.NetworkV3Impl");
            Object obj=implClazz.newInstance();
            if (obj != null && obj instanceof NetworkInterface) {
                networkHelper = (NetworkInterface) obj;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (networkHelper != null) {
            networkHelper.setUrl(PATH_ACTION, platform, openid);
            networkHelper.setBody(jsonObject.toString());
        } else {
            PluginUtil.logError("Get NetworkV3Impl fail");
        }
    }

    public void execute(ConfigCallback callback){
        configCallback = callback;
        // The response arrives later through onSuccess or onFailure.
        if (networkHelper != null) {
            networkHelper.send(this);
        }

        //获取原生接口异常，或者没有配置，按照网络异常处理
        else{
            sendCallback(RealNameAuthManager.FLAG_NETWORK_ERROR, null);
        }
    }

    @Override
    public void onSuccess(String response, int statusCode) {
        // A non-200 status or an empty body maps to FLAG_MSDK_SERVER_ERROR (-2) before any
        // parsing.
        if (statusCode != 200 || TextUtils.isEmpty(response)) {
            sendCallback(RealNameAuthManager.FLAG_MSDK_SERVER_ERROR, null);
        } else {
            CloudParameters cloudParameters = new CloudParameters();
            cloudParameters.parseJson(response);
            // A server ret other than 0 is a server error. For example, ret 0 passes the parsed
            // parameters on with FLAG_SUCCEED.
            if (cloudParameters.ret != 0) {//错误处理
                sendCallback(RealNameAuthManager.FLAG_MSDK_SERVER_ERROR, null);
            } else {//根据返回值进行业务处理
                sendCallback(RealNameAuthManager.FLAG_SUCCEED, cloudParameters);
            }
        }
    }


    @Override
    public void onFailure(String content, int respCode) {
        sendCallback(RealNameAuthManager.FLAG_NETWORK_ERROR, null);
    }

    /**
     * cloudParameters is null on every error path, and the flag travels in arg1.
     */
    private void sendCallback(int flag, CloudParameters cloudParameters) {
        if (mainHandler != null) {
            Message mainMsg = mainHandler.obtainMessage();
            mainMsg.what = MSG_CALLBACK;
            mainMsg.arg1 = flag;
            mainMsg.obj = cloudParameters;
            mainHandler.sendMessage(mainMsg);
        }
    }

    public interface ConfigCallback {
        void callback(int flag, CloudParameters cloudParameters);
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
                    CloudParameters cloudParameters = null;
                    // On failures obj is null, so the callback receives null parameters together
                    // with the error flag.
                    if (msg.obj != null && msg.obj instanceof CloudParameters) {
                        cloudParameters = (CloudParameters) msg.obj;
                    }
                    // If execute was never called, configCallback is null and the result is
                    // dropped.
                    if (configCallback != null) {
                        configCallback.callback(flag, cloudParameters);
                    }

                }
            }
        }
    };
}
