/*
 * Tests that connectivity broadcasts make NetworkTypeTranlate report a network type and carrier to
 * the engine, and that getAPNType and getCarrierType give the same numbers. Each case sets up a
 * connected NetworkInfo of a given type, subtype and APN, broadcasts CONNECTIVITY_ACTION and runs
 * the main looper. The expected strings join the engine arguments with the two getters, e.g. "[2,
 * 1]21".
 */
package com.tencent.qgame;

import static android.net.ConnectivityManager.CONNECTIVITY_ACTION;
import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static android.net.NetworkInfo.DetailedState.CONNECTED;
import static android.net.NetworkInfo.DetailedState.DISCONNECTED;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EDGE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_GPRS;
import static android.telephony.TelephonyManager.NETWORK_TYPE_LTE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_UMTS;
import static com.tencent.qgame.apn.NetworkTypeTranlate.GetWifiBSSID;
import static com.tencent.qgame.apn.NetworkTypeTranlate.GetWifiSSID;
import static com.tencent.qgame.apn.NetworkTypeTranlate.getAPNType;
import static com.tencent.qgame.apn.NetworkTypeTranlate.getCarrierType;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowNetworkInfo.newInstance;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import engine.Engine;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowWifiInfo;

import testing.Game;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	private Context app;
	private ShadowConnectivityManager connectivity;

	/**
	 * Mobile is reset to disconnected first so an earlier case's mobile info does not carry over.
	 * The APN name travels as the new info's extra info.
	 */
	private String connect(int type, int subtype, String apn) {
		connectivity.setNetworkInfo(TYPE_MOBILE, newInstance(DISCONNECTED, TYPE_MOBILE, 0, true, false));
		NetworkInfo info = newInstance(CONNECTED, type, subtype, true, true);
		shadowOf(info).setExtraInfo(apn);
		connectivity.setNetworkInfo(type, info);
		return send();
	}

	/**
	 * Joins the last onNetworkInfoChange arguments with both getters, e.g. [1, 0] then 1 and 0
	 * give "[1, 0]10". If no change was recorded, last gives null and this throws.
	 */
	private String send() {
		app.sendBroadcast(new Intent(CONNECTIVITY_ACTION));
		Game.idle();
		return Arrays.toString(Engine.last("NetworkTypeTranlate.onNetworkInfoChange").args) + getAPNType() + getCarrierType();
	}

	@Test
	public void connectivityChanges() {
		app = Game.start().getApplicationContext();
		connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
		// With no Wi-Fi connection info set, both getters return the text NULL.
		assertEquals("NULLNULL", GetWifiSSID() + GetWifiBSSID());
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("home");
		shadowOf(wifi).setBSSID("aa:bb");
		shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
		// Wi-Fi maps to type 1 and carrier 0.
		assertEquals("[1, 0]10", connect(TYPE_WIFI, 0, null));
		// The SSID is expected back in quotes and the BSSID as set.
		assertEquals("\"home\"aa:bb", GetWifiSSID() + GetWifiBSSID());
		// GPRS with cmnet gives 2 and 1, UMTS with 3gnet gives 3 and 2, and LTE with ctnet gives 5
		// and 3. EDGE with an unrecognised APN gives type 2 with carrier 0.
		assertEquals("[2, 1]21", connect(TYPE_MOBILE, NETWORK_TYPE_GPRS, "cmnet"));
		assertEquals("[3, 2]32", connect(TYPE_MOBILE, NETWORK_TYPE_UMTS, "3gnet"));
		assertEquals("[5, 3]53", connect(TYPE_MOBILE, NETWORK_TYPE_LTE, "ctnet"));
		assertEquals("[2, 0]20", connect(TYPE_MOBILE, NETWORK_TYPE_EDGE, "other"));
		// With no active default network, both type and carrier fall to 0.
		connectivity.setDefaultNetworkActive(false);
		assertEquals("[0, 0]00", send());
	}
}
