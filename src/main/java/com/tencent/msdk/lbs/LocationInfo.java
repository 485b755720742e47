package com.tencent.msdk.lbs;

import com.tencent.msdk.framework.mlog.MLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cells and Wi-Fi networks as the engine is handed them: each is a JSON object in a JSON array.
 */
public class LocationInfo {
	public static class Cell extends JSONObject {
		public void setCellid(int cellid) {
			set(this, "cellid", cellid);
		}

		public void setLac(int lac) {
			set(this, "lac", lac);
		}

		public void setMcc(int mcc) {
			set(this, "mcc", mcc);
		}

		public void setMnc(int mnc) {
			set(this, "mnc", mnc);
		}

		public void setRssi(int rssi) {
			set(this, "rssi", rssi);
		}
	}

	public static class Wifi extends JSONObject {
		public void setMac(String mac) {
			set(this, "mac", mac);
		}

		public void setRssi(int rssi) {
			set(this, "rssi", rssi);
		}
	}

	private static void set(JSONObject object, String key, Object value) {
		try {
			object.put(key, value);
		} catch (JSONException e) {
			MLog.e(e);
		}
	}
}
