package com.tencent.qgame;

import static com.tencent.qgame.apn.Global.GetDeviceIMEI;
import static com.tencent.qgame.apn.Global.OnSystemReady;
import static com.tencent.qgame.apn.NetworkTypeTranlate.cancelRoute;
import static com.tencent.qgame.apn.NetworkTypeTranlate.pingRoute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.jaltalio.jjddz.JJDDZ;

import engine.Engine;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import testing.Game;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeviceTest {
	private static final String LOOPBACK = InetAddress.getLoopbackAddress().getHostAddress();

	/**
	 * Broadcasts a level and scale, then runs the main looper so the game's receiver handles it.
	 * Returns the percent from the last OnBetteryChange the engine got; if none was recorded, last
	 * gives null and this throws.
	 */
	private static Object battery(Context context, int level, int scale) {
		context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", scale));
		Game.idle();
		return Engine.last("QGDeviceService.OnBetteryChange").args[0];
	}

	@Test
	public void deviceIdAndBattery() {
		JJDDZ game = Game.start();
		// With no device id set on the TelephonyManager shadow, GetDeviceIMEI is expected to give
		// 16 digits; once an id is set, it is returned as is.
		assertTrue(GetDeviceIMEI().matches("\\d{16}"));
		shadowOf(game.getSystemService(TelephonyManager.class)).setDeviceId("860001");
		assertEquals("860001", GetDeviceIMEI());
		OnSystemReady();
		// 37 of a scale of 50 is 37 * 100 / 50 = 74 percent.
		assertEquals(74, battery(game, 37, 50));
		// A zero scale must give 100, not a division by zero.
		assertEquals(100, battery(game, 5, 0));
	}

	/**
	 * Waits up to 500 × 10 ms = 5 s for the route thread to record a result. If nothing arrives,
	 * get(0) fails the test.
	 */
	private static Object ping() throws Exception {
		Engine.calls.clear();
		pingRoute(LOOPBACK);
		for (int i = 0; i < 500 && Engine.calls.isEmpty(); i++) {
			Thread.sleep(10);
		}
		return Engine.calls.get(0).args[0];
	}

	/**
	 * Finds the HandlerThread named RouteTest so its looper can be paused; gives null if no thread
	 * has that name.
	 */
	private static Looper routeLooper() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("RouteTest")) {
				return ((HandlerThread) thread).getLooper();
			}
		}
		return null;
	}

	@Test
	public void pingRouteAndCancel() throws Exception {
		Game.start();
		// While something listens on port 80 of loopback the ping answers true; once it is closed,
		// the same ping answers false.
		ServerSocket server = new ServerSocket(80, 1, InetAddress.getByName(LOOPBACK));
		try {
			assertEquals(true, ping());
		} finally {
			server.close();
		}
		assertEquals(false, ping());
		Looper route = routeLooper();
		// A ping is queued on the paused route looper and then cancelled. After running the
		// looper, the only recorded call must still be the earlier false result.
		shadowOf(route).pause();
		pingRoute(LOOPBACK);
		cancelRoute();
		shadowOf(route).unPause();
		shadowOf(route).idle();
		assertEquals(1, Engine.calls.size());
	}
}
