/*
 * Reports the battery charge percentage to native code each time the system broadcasts a battery
 * change. Global.OnSystemReady calls init, which registers the single instance for that broadcast
 * once; onReceive turns the broadcast's level and scale into a percentage and forwards it.
 */
package com.tencent.qgame.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class QGDeviceService extends BroadcastReceiver {

	// Receives battery changes and reports them to native code.

	private static QGDeviceService instance = new QGDeviceService();
	/**
	 * Set only after a successful registration, so a failed attempt is retried on the next init
	 * call.
	 */
	private static boolean bHasRegister = false;

	public static QGDeviceService g() {
		return instance;
	}

	public void init(Context ctx) {
		if (null == ctx) {
			return;
		}

		if (bHasRegister) {
			return;
		}

		try {
			ctx.registerReceiver(this, new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED));
			bHasRegister = true;
		} catch (Exception e) {

		}
	}

	private int getCurrentBattery(Intent intentBatteryInfo) {
		int level = intentBatteryInfo.getIntExtra("level", -1);
		int scale = intentBatteryInfo.getIntExtra("scale", -1);
		// Guard against division by zero.
		if (scale == 0) {
			return 100;
		}
		// The ratio is truncated, not rounded: level 3 and scale 7 give 42. When both extras are
		// missing, -1 over -1 gives 100.
		return (int) (((float) level / scale) * 100);
	}

    private native static void OnBetteryChange(int percent);
	public void onReceive(Context context, Intent intent) {
		if (null != intent) {
			int nCurrentBattery = getCurrentBattery(intent);
			Log.d("QGDeviceService", "Curretn battery=" + nCurrentBattery);
			OnBetteryChange(nCurrentBattery);
		}
	}

}
