/*
 * Gets the phone's location for a caller-chosen request code and reports it through
 * Lbs.locationSucceed or Lbs.locationFail. getLocationInfo checks coarse-location permission. If
 * the permission is held, it starts LocationService with a PhoneLocationListener; otherwise it
 * requests the permission under an offset code, with the original code as a string extra.
 * onRequestPermissionResult decodes that pair and either calls getLocationInfo again or shows a
 * toast from getLbsTips. The listener reads coordinates, cell and Wi-Fi lists from the
 * LocationService singleton.
 */
package com.tencent.msdk.lbs;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.msdk.framework.MSDKEnv;
import com.tencent.msdk.framework.mlog.MLog;
import com.tencent.msdk.framework.permission.PermissionChecker;
import com.tencent.msdk.sdkwrapper.lbs.Lbs;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class LbsRefactor {
    /**
     * Added to the caller's code to form the permission request code. For example, requestCode 5
     * becomes 10101005, which onRequestPermissionResult matches again.
     */
    private static int request_code_base = 10101000;

    static final class PhoneLocationListener implements LocationService.LocatorListener {
        /**
         * Kept so the asynchronous location result can be reported against the request that
         * started it.
         */
        private int requestCode = -1;

        public PhoneLocationListener(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        public final void onSuccess(int resultCode) {
            MLog.i("Get phone location success, resultCode:" + resultCode);
            double lat = LocationService.getInstance().getLatitude();
            double lon = LocationService.getInstance().getLongitude();
            JSONArray neighCellsJa = new JSONArray();
            JSONObject device_info = null;
            // Device fields come from the TelephonyManager of the current activity. Any exception
            // while filling them is printed and does not stop the report.
            TelephonyManager tm = (TelephonyManager) MSDKEnv.getInstance().currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                device_info = new JSONObject();
                device_info.put("imei", tm.getDeviceId());
                device_info.put("imsi", tm.getSubscriberId());
                device_info.put("phonenum", tm.getLine1Number());
                device_info.put("qq", 10000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Vector<CellInfo> cellInfosVector = LocationService.getInstance().getCellInfoList();
            // A Vector's iterator is fail-fast. Holding the vector's own lock blocks its
            // synchronized mutators on other threads while the list is read.
            synchronized (cellInfosVector) {
                Iterator<CellInfo> itering_c = cellInfosVector.iterator();
                while (itering_c.hasNext()) {
                    CellInfo ci = itering_c.next();
                    LocationInfo.Cell cell = new LocationInfo.Cell();
                    cell.setCellid(ci.cellId);
                    cell.setLac(ci.lac);
                    cell.setMcc(ci.mcc);
                    cell.setMnc(ci.mnc);
                    cell.setRssi(ci.rssi);
                    neighCellsJa.put(cell);
                }
            }
            JSONArray wifisJa = new JSONArray();
            Vector<WifiInfo> wifiInfosVector = LocationService.getInstance().getWifiInfoList();
            synchronized (wifiInfosVector) {
                Iterator<WifiInfo> itering_w = wifiInfosVector.iterator();
                while (itering_w.hasNext()) {
                    WifiInfo wi = itering_w.next();
                    LocationInfo.Wifi wifi = new LocationInfo.Wifi();
                    wifi.setMac(wi.mac);
                    wifi.setRssi(wi.rssi);
                    wifisJa.put(wifi);
                }
            }
            // Longitude is passed before latitude.
            Lbs.locationSucceed(this.requestCode, lon, lat, device_info.toString(), neighCellsJa.toString(), wifisJa.toString());
        }

        @Override
        public final void onFail(int resultCode) {
            MLog.i("Get phone location success, errorCode:" + resultCode);
            int errorCode = 0;
            if (resultCode == 0) {
                errorCode = -4;
            } else if (resultCode == 1) {
                errorCode = -5;
            } else if (resultCode == 2) {
                errorCode = -6;
            }
            Lbs.locationFail(this.requestCode, errorCode);
        }
    }

    public static void getLocationInfo(int requestCode) {
        Activity activity = MSDKEnv.getInstance().currentActivity;
        boolean hasPermission = PermissionChecker.checkPermission(activity, "android.permission.ACCESS_COARSE_LOCATION");
        MLog.i("hasPermission=" + hasPermission);
        if (hasPermission) {
            LocationService.Init(activity);
            LocationService.getInstance().startLocating(new PhoneLocationListener(requestCode));
            return;
        }
        // The extra carries requestCode as a decimal string so that the permission callback can
        // recover it.
        PermissionChecker.requestPermissions(activity, "android.permission.ACCESS_COARSE_LOCATION", request_code_base + requestCode, "" + requestCode);
    }

    /**
     * Results are handled only when requestCode equals the base plus the parsed extra. For
     * example, extra "5" matches only 10101005, and other permission results are ignored. A
     * non-numeric extra is logged.
     */
    public static void onRequestPermissionResult(int requestCode, String extra, String[] permissions, int[] grantResults) {
        MLog.i("onRequestPermissionResult:requestCode=" + requestCode + " extra=" + extra);
        try {
            int lbsRequestCode = Integer.parseInt(extra);
            if (requestCode == request_code_base + lbsRequestCode) {
                // Only the first entry is checked because a single permission was requested; a
                // cancelled request has none and counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Calling getLocationInfo again checks the permission once more before it
                    // starts locating.
                    getLocationInfo(lbsRequestCode);
                } else {
                    Activity activity = MSDKEnv.getInstance().currentActivity;
                    Toast.makeText(activity, getLbsTips(activity), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (NumberFormatException e) {
            MLog.i("onRequestPermissionResult NumberFormatException");
            MLog.e(e);
        }
    }

    /**
     * Looks up the string resource "msdk_open_lbs_tips" by name in the app's own package. The
     * built-in fallback text is used when the context is null or the resource text is empty.
     */
    private static String getLbsTips(Context context) {
        String tips = null;
        if (context != null) {
            Resources resources = context.getResources();
            tips = resources.getString(resources.getIdentifier("msdk_open_lbs_tips", "string", context.getPackageName()));
        } else {
            MLog.w("context is null");
        }
        if (TextUtils.isEmpty(tips)) {
            return "请在设置中开启位置权限";
        }
        return tips;
    }
}
