package com.tencent.msdk.lbs;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.jaltalio.jjddz.JJDDZ;
import com.tencent.qqgame.qqlord.R;

import engine.Engine;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.WifiScanResultBuilder;

import testing.Game;

@RunWith(RobolectricTestRunner.class)
public class LbsTest {
	JJDDZ game;
	Application app;
	ShadowLocationManager lm;

	void start(String... granted) {
		game = Game.start();
		app = game.getApplication();
		shadowOf(app).grantPermissions(granted);
		lm = shadowOf(app.getSystemService(LocationManager.class));
	}

	void located() {
		Location l = new Location("network");
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		l.setLatitude(22.5);
		l.setLongitude(114.1);
		lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
	}

	void reply(int code, int result) {
		game.onRequestPermissionsResult(code, new String[] { ACCESS_COARSE_LOCATION }, new int[] { result });
	}

	String fails() {
		String s = "";
		for (Engine.Call c : Engine.of("Lbs.locationFail")) {
			s += Arrays.toString(c.args);
		}
		return s;
	}

	@Test
	public void locatesForTheEngine() {
		start(ACCESS_COARSE_LOCATION, READ_PHONE_STATE);
		ShadowTelephonyManager tm = shadowOf(game.getSystemService(TelephonyManager.class));
		tm.setDeviceId("8600");
		tm.setSubscriberId("4600");
		tm.setLine1Number("138");
		tm.setAllCellInfo(Arrays.asList(CellInfoGsmBuilder.newBuilder()
				.setCellIdentity(CellIdentityGsmBuilder.newBuilder().setCid(4321).setLac(17).setMcc("460").setMnc("01").build())
				.setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-70).build()).build()));
		shadowOf(app.getSystemService(WifiManager.class)).setScanResults(
				Arrays.asList(new WifiScanResultBuilder().setBssid("aa:bb:cc:dd:ee:ff").setRssi(-60).build()));
		located();
		LbsRefactor.getLocationInfo(3);
		assertArrayEquals(new Object[] { 3, 114.1, 22.5, "{\"imei\":\"8600\",\"imsi\":\"4600\",\"phonenum\":\"138\",\"qq\":10000}",
				"[{\"cellid\":4321,\"lac\":17,\"mcc\":460,\"mnc\":1,\"rssi\":-70}]", "[{\"mac\":\"aa:bb:cc:dd:ee:ff\",\"rssi\":-60}]" },
				Engine.last("Lbs.locationSucceed").args);
	}

	@Test
	public void failCauses() {
		start(ACCESS_COARSE_LOCATION);
		lm.setLocationEnabled(false);
		LbsRefactor.getLocationInfo(1);
		lm.setLocationEnabled(true);
		LbsRefactor.getLocationInfo(2);
		located();
		LbsRefactor.getLocationInfo(3);
		assertEquals("[1, -4][2, -5][3, -6]", fails());
	}

	@Test
	public void asksForThePermission() {
		start();
		reply(10101007, 0);
		assertNull(shadowOf(game).getLastRequestedPermission());
		LbsRefactor.getLocationInfo(7);
		PermissionsRequest r = shadowOf(game).getLastRequestedPermission();
		assertEquals(10101007, r.requestCode);
		assertArrayEquals(new String[] { ACCESS_COARSE_LOCATION }, r.requestedPermissions);
		reply(10101007, -1);
		assertEquals(game.getString(R.string.msdk_open_lbs_tips), ShadowToast.getTextOfLatestToast());
		shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
		reply(42, 0);
		assertEquals("", fails());
		reply(10101007, 0);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("[7, -5]", fails());
	}
}
