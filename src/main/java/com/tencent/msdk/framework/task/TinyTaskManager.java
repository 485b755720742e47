/*
 * Runs the native runNativeTinyTask periodically on a java.util.Timer thread, first after one full
 * period. Two conditions gate the timer: registerTimer must have stored a non-zero period, and
 * startTask must have set needTimer. stopTask clears the flag and cancels the timer. Unlike a
 * start call, registerTimer only stores the period and never starts anything.
 */
package com.tencent.msdk.framework.task;

import com.tencent.msdk.framework.mlog.MLog;

import java.util.Timer;
import java.util.TimerTask;

public class TinyTaskManager {
	private static volatile TinyTaskManager instance = null;

	private int period = 0;
	private boolean started = false;
	private Timer timer = null;
	/**
	 * Set only by startTask and cleared only by stopTask; startTimer does nothing while it is
	 * false.
	 */
	private boolean needTimer = false;

	public static TinyTaskManager getInstance() {
		if (instance == null) {
			synchronized (TinyTaskManager.class) {
				if (instance == null) {
					instance = new TinyTaskManager();
				}
			}
		}
		return instance;
	}
	
	public static void registerTimer(int second) {
		MLog.i("Register TinyTaskManager, period is " + second + "second");
		// E.g. 5 seconds becomes 5000 ms; a timer that is already running keeps its old period.
		TinyTaskManager.getInstance().period = second * 1000;
	}
	
	public void startTimer() {
		if (!this.needTimer){
			return;
		}

		if (0 == this.period) {
			MLog.i("TinyTaskManager has not be register.");
		} else if (!this.started) {
			MLog.i("start TinyTaskManager");
			try {
				this.timer = new Timer();
				this.timer.schedule(new TimerTask() {
					public final void run() {
						runNativeTinyTask();
					}
				}, this.period, this.period);
				this.started = true;
			} catch (Exception e) {
				MLog.e(e);
			}
		}
	}

	public void stopTimer() {
		if ((this.timer != null) && (this.started)) {
			MLog.i("stop TinyTaskManager");
			this.timer.cancel();
			this.timer = null;
			this.started = false;
		}
	}
	private void startTask(){
		this.needTimer = true;
		// The flag is set first because startTimer would otherwise return at once.
		startTimer();
	}
	private void stopTask(){
		this.needTimer = false;
		stopTimer();
	}
	public static native void runNativeTinyTask();
}
