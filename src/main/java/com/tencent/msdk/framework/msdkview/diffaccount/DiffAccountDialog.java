/*
 * Shows a dialog asking which account to log in with when the launched account differs from the
 * local one. The choice goes back through ViewManager.sendEvent with view name
 * view_name_diffaccount and method method_send_event. The positive button sends
 * {"req_type":"switch_local"} as event info and the neutral button sends
 * {"req_type":"switch_launch"}. Cancelling only logs and sends nothing.
 */
package com.tencent.msdk.framework.msdkview.diffaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tencent.msdk.WeGame;
import com.tencent.msdk.framework.mlog.MLog;
import com.tencent.msdk.framework.msdkview.ViewManager;

import org.json.JSONException;
import org.json.JSONObject;

public class DiffAccountDialog {

    public void showDefaultDiffAccountAlert(){
        Activity activity = WeGame.getInstance().getActivity();
        // The dialog needs a live activity. Without one, the request is dropped and no choice is
        // ever reported.
        if(activity == null || activity.isFinishing()){
            MLog.w("Activity is null or is finishing");
            return;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle("异账号提醒");
        alert.setMessage("你当前拉起的账号与你本地的账号不一致，请选择使用哪个账号登陆：");
        alert.setPositiveButton("本地账号", new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                JSONObject jsonInfo = new JSONObject();
                try{
                    jsonInfo.put(ViewManager.VIEW_REQ_TYPE, "switch_local");
                    // The event info is the string form of this object, so it reaches native code
                    // as a string nested inside the outer message.
                    ViewManager.getInstance().sendEvent("view_name_diffaccount", ViewManager.VIEW_METHOD_SEND_EVENT, jsonInfo.toString());
                }catch (JSONException e){
                    e.printStackTrace();
                }

                dialog.dismiss();
                MLog.d("local account");
            }
        });
        alert.setNeutralButton("拉起账号", new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                JSONObject jsonInfo = new JSONObject();
                try{
                    // Same as the positive button except for the req_type value.
                    jsonInfo.put(ViewManager.VIEW_REQ_TYPE, "switch_launch");
                    ViewManager.getInstance().sendEvent("view_name_diffaccount", ViewManager.VIEW_METHOD_SEND_EVENT, jsonInfo.toString());
                }catch (JSONException e){
                    e.printStackTrace();
                }

                dialog.dismiss();
                MLog.d("launch account");
            }
        });
        // A cancelled dialog sends no event, so native code receives no choice in that case.
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                MLog.d("AlertDialog Cancel");
            }
        });

        MLog.d("AlertDialog Create");
        alert.show();
    }
}
