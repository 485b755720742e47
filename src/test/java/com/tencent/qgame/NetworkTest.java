package com.tencent.qgame;

import static android.net.ConnectivityManager.*;
import static android.net.NetworkInfo.DetailedState.*;
import static android.telephony.TelephonyManager.*;
import static com.tencent.qgame.apn.NetworkTypeTranlate.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowNetworkInfo.newInstance;

import android.content.*;
import android.net.*;
import android.net.wifi.*;
import engine.Engine;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import testing.Game;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	private Context app;
	private ShadowConnectivityManager cm;

	private String net(int type, int sub, String apn) {
		cm.setNetworkInfo(TYPE_MOBILE, newInstance(DISCONNECTED, TYPE_MOBILE, 0, true, false));
		NetworkInfo i = newInstance(CONNECTED, type, sub, true, true);
		shadowOf(i).setExtraInfo(apn);
		cm.setNetworkInfo(type, i);
		return send();
	}

	private String send() {
		app.sendBroadcast(new Intent(CONNECTIVITY_ACTION));
		Game.idle();
		return Arrays.toString(Engine.last("NetworkTypeTranlate.onNetworkInfoChange").args) + getAPNType() + getCarrierType();
	}

	@Test
	public void connectivityChanges() {
		app = Game.start().getApplicationContext();
		cm = shadowOf(app.getSystemService(ConnectivityManager.class));
		assertEquals("NULLNULL", GetWifiSSID() + GetWifiBSSID());
		WifiInfo w = ShadowWifiInfo.newInstance();
		shadowOf(w).setSSID("home");
		shadowOf(w).setBSSID("aa:bb");
		shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(w);
		assertEquals("[1, 0]10", net(TYPE_WIFI, 0, null));
		assertEquals("\"home\"aa:bb", GetWifiSSID() + GetWifiBSSID());
		assertEquals("[2, 1]21", net(TYPE_MOBILE, NETWORK_TYPE_GPRS, "cmnet"));
		assertEquals("[3, 2]32", net(TYPE_MOBILE, NETWORK_TYPE_UMTS, "3gnet"));
		assertEquals("[5, 3]53", net(TYPE_MOBILE, NETWORK_TYPE_LTE, "ctnet"));
		assertEquals("[2, 0]20", net(TYPE_MOBILE, NETWORK_TYPE_EDGE, "other"));
		cm.setDefaultNetworkActive(false);
		assertEquals("[0, 0]00", send());
		assertTrue(IsDatalinkAvailable());
	}
}
