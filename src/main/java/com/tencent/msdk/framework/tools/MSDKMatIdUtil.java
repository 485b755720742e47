/*
 * Supplies a device identifier to a caller through a MatIdCallback. A value already cached by
 * SettingDBHelper under "matId" is returned at once on the caller's thread. Otherwise a background
 * thread polls UserAction.getQIMEI, caches any value it finds under the same key, and reports
 * success or timeout from that worker thread.
 */
package com.tencent.msdk.framework.tools;

import com.tencent.beacon.event.UserAction;
import com.tencent.msdk.framework.mlog.MLog;
import com.tencent.msdk.tools.T;

public class MSDKMatIdUtil {
    /**
     * Poll deadline in milliseconds, measured from when the worker thread starts. With the
     * one-second sleep this allows about ten attempts.
     */
    private static long sMatIdTimeOut = 10000;
    /**
     * Last value read from getQIMEI. It is shared static state written by the worker thread.
     */
    private static String mMatId = "";

    public interface MatIdCallback {
        void onSuccess(String str);

        void onTimeout();
    }

    public static void reqMatid(MatIdCallback callback) {
        String matId = SettingDBHelper.get("matId");
        if (!T.ckIsEmpty(matId)) {
            callback.onSuccess(matId);
        } else {
            // Poll for the QIMEI once per second until it is available or the timeout expires
            new Thread() {
                @Override
                public final void run() {
                    long timeNow = System.currentTimeMillis();
                    // The deadline is re-read on every check, so a change to sMatIdTimeOut also
                    // affects a loop that is already running.
                    while (System.currentTimeMillis() < MSDKMatIdUtil.sMatIdTimeOut + timeNow) {
                        try {
                            MSDKMatIdUtil.mMatId = UserAction.getQIMEI();
                            if (!T.ckIsEmpty(MSDKMatIdUtil.mMatId)) {
                                MLog.i("Got reqMatid: " + MSDKMatIdUtil.mMatId);
                                SettingDBHelper.save("matId", MSDKMatIdUtil.mMatId);
                                callback.onSuccess(MSDKMatIdUtil.mMatId);
                                return;
                            }
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    MLog.e("reqMatid matid timeout!");
                    // Reached only when no attempt returned a non-empty value before the deadline.
                    callback.onTimeout();
                }
            }.start();
        }
    }
}
