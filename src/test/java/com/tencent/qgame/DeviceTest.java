package com.tencent.qgame;

import static com.tencent.qgame.apn.Global.*;
import static com.tencent.qgame.apn.NetworkTypeTranlate.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.os.*;
import android.telephony.TelephonyManager;
import com.jaltalio.jjddz.JJDDZ;
import engine.Engine;
import java.net.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import testing.Game;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeviceTest {
	private static Object battery(Context c, int level, int scale) {
		c.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", scale));
		Game.idle();
		return Engine.last("QGDeviceService.OnBetteryChange").args[0];
	}

	@Test
	public void deviceFactsAndBattery() {
		JJDDZ game = Game.start();
		assertEquals("320 470 1.0.0 com.jaltalio.jjddz 15 robolectric", GetScreenWidth() + " " + GetScreenHeight()
				+ " " + GetGameVersion() + " " + GetPackageName() + " " + GetSystemVersion() + " " + GetDeviceName());
		assertTrue(GetDeviceIMEI().matches("\\d{16}"));
		shadowOf(game.getSystemService(TelephonyManager.class)).setDeviceId("860001");
		assertEquals("860001", GetDeviceIMEI());
		OnSystemReady();
		assertEquals(74, battery(game, 37, 50));
		assertEquals(100, battery(game, 5, 0));
	}

	private static final String LO = InetAddress.getLoopbackAddress().getHostAddress();

	private static Object ping() throws Exception {
		Engine.calls.clear();
		pingRoute(LO);
		for (int i = 0; i < 500 && Engine.calls.isEmpty(); i++) {
			Thread.sleep(10);
		}
		return Engine.calls.get(0).args[0];
	}

	@Test
	public void pingRouteAndCancel() throws Exception {
		Game.start();
		try (ServerSocket s = new ServerSocket(80, 1, InetAddress.getByName(LO))) {
			assertEquals(true, ping());
		}
		assertEquals(false, ping());
		Looper route = ((HandlerThread) Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getName().equals("RouteTest")).findAny().get()).getLooper();
		shadowOf(route).pause();
		pingRoute(LO);
		cancelRoute();
		shadowOf(route).unPause();
		shadowOf(route).idle();
		assertEquals(1, Engine.calls.size());
	}
}
