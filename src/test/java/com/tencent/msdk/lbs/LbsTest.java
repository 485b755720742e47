/*
 * Tests LbsRefactor.getLocationInfo. It reports either Lbs.locationSucceed with the request id,
 * longitude, latitude and JSON for the device, cells and Wi-Fi, or Lbs.locationFail with the id
 * and an error code. Robolectric shadows supply the permissions, location, telephony and Wi-Fi
 * data. Asking for ACCESS_COARSE_LOCATION goes through the game activity's permission results.
 */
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
	ShadowLocationManager locationManager;

	/**
	 * Grants only the listed permissions; start() with none leaves the permission request path to
	 * run.
	 */
	void start(String... granted) {
		game = Game.start();
		app = game.getApplication();
		shadowOf(app).grantPermissions(granted);
		locationManager = shadowOf(app.getSystemService(LocationManager.class));
	}

	/**
	 * Enables the network provider and sets its last known location, which locatesForTheEngine
	 * expects back as 114.1, 22.5.
	 */
	void located() {
		Location location = new Location("network");
		locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		location.setLatitude(22.5);
		location.setLongitude(114.1);
		locationManager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
	}

	/**
	 * Delivers a result for the coarse location permission only; 0 means granted and -1 denied.
	 */
	void reply(int code, int result) {
		game.onRequestPermissionsResult(code, new String[] { ACCESS_COARSE_LOCATION }, new int[] { result });
	}

	/**
	 * Joins the arguments of each locationFail call, giving for example "[1, -4][2, -5]".
	 */
	String fails() {
		StringBuilder failures = new StringBuilder();
		for (Engine.Call call : Engine.of("Lbs.locationFail")) {
			failures.append(Arrays.toString(call.args));
		}
		return failures.toString();
	}

	@Test
	public void locatesForTheEngine() {
		start(ACCESS_COARSE_LOCATION, READ_PHONE_STATE);
		ShadowTelephonyManager telephony = shadowOf(game.getSystemService(TelephonyManager.class));
		telephony.setDeviceId("8600");
		telephony.setSubscriberId("4600");
		telephony.setLine1Number("138");
		telephony.setAllCellInfo(Arrays.asList(CellInfoGsmBuilder.newBuilder()
				.setCellIdentity(CellIdentityGsmBuilder.newBuilder().setCid(4321).setLac(17).setMcc("460").setMnc("01")
						.build())
				.setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-70).build()).build()));
		shadowOf(app.getSystemService(WifiManager.class)).setScanResults(
				Arrays.asList(new WifiScanResultBuilder().setBssid("aa:bb:cc:dd:ee:ff").setRssi(-60).build()));
		located();
		// The string MCC and MNC come back as numbers, so "01" becomes 1. Longitude comes before
		// latitude in the arguments.
		LbsRefactor.getLocationInfo(3);
		assertArrayEquals(new Object[] { 3, 114.1, 22.5,
				"{\"imei\":\"8600\",\"imsi\":\"4600\",\"phonenum\":\"138\",\"qq\":10000}",
				"[{\"cellid\":4321,\"lac\":17,\"mcc\":460,\"mnc\":1,\"rssi\":-70}]",
				"[{\"mac\":\"aa:bb:cc:dd:ee:ff\",\"rssi\":-60}]" },
				Engine.last("Lbs.locationSucceed").args);
	}

	/**
	 * Location turned off, location on without a fix, and location on with a fix but only the
	 * coarse permission each fail with their own code, in that order.
	 */
	@Test
	public void failCauses() {
		start(ACCESS_COARSE_LOCATION);
		locationManager.setLocationEnabled(false);
		LbsRefactor.getLocationInfo(1);
		locationManager.setLocationEnabled(true);
		LbsRefactor.getLocationInfo(2);
		located();
		LbsRefactor.getLocationInfo(3);
		assertEquals("[1, -4][2, -5][3, -6]", fails());
	}

	/**
	 * A granted result before any request does nothing. Without the permission, request 7 asks for
	 * it with code 10101007. A denial shows the tips toast, and an empty result shows it again. A
	 * result with another code is ignored. A granted 10101007 then resumes request 7, which fails
	 * with -5 because no location was set.
	 */
	@Test
	public void asksForThePermission() {
		start();
		reply(10101007, 0);
		assertNull(shadowOf(game).getLastRequestedPermission());
		LbsRefactor.getLocationInfo(7);
		PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
		assertEquals(10101007, request.requestCode);
		assertArrayEquals(new String[] { ACCESS_COARSE_LOCATION }, request.requestedPermissions);
		reply(10101007, -1);
		assertEquals(game.getString(R.string.msdk_open_lbs_tips), ShadowToast.getTextOfLatestToast());
		game.onRequestPermissionsResult(10101007, new String[0], new int[0]);
		assertEquals(2, ShadowToast.shownToastCount());
		shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
		reply(42, 0);
		assertEquals("", fails());
		reply(10101007, 0);
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("[7, -5]", fails());
	}
}
