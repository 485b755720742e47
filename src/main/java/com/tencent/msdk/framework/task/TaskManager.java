/*
 * Runs the native runNativeTask repeatedly on a java.util.Timer background thread, once right away
 * and then every registered period. registerTimer sets the period and starts the timer. startTimer
 * and stopTimer can later resume or halt it, with started preventing a second timer.
 */
package com.tencent.msdk.framework.task;

import com.tencent.msdk.framework.mlog.MLog;

import java.util.Timer;
import java.util.TimerTask;

public class TaskManager {
	private static volatile TaskManager instance = null;

	private int period = 0;
	private boolean started = false;
	private Timer timer = null;

	public static TaskManager getInstance() {
		if (instance == null) {
			synchronized (TaskManager.class) {
				if (instance == null) {
					instance = new TaskManager();
				}
			}
		}
		return instance;
	}
	
	public static void registerTimer(int second) {
		MLog.i("Register TaskManager, period is " + second + "second");
		// Seconds become milliseconds, e.g. 30 becomes 30000. If the timer is already running, the
		// new period takes effect only after stopTimer and startTimer.
		TaskManager.getInstance().period = second * 1000;
		TaskManager.getInstance().startTimer();
	}
	
	public void startTimer() {
		// Zero means registerTimer was never called, so nothing is scheduled.
		if (0 == this.period) {
			MLog.i("TaskManager has not be register.");
		} else if (!this.started) {
			MLog.i("start TaskManager");
			try {
				this.timer = new Timer();
				this.timer.schedule(new TimerTask() {
					public final void run() {
						runNativeTask();
					}
				}, 0L, this.period);
				this.started = true;
			} catch (Exception e) {
				MLog.e(e);
			}
		}
	}

	public void stopTimer() {
		if ((this.timer != null) && (this.started)) {
			MLog.i("stop TaskManager");
			this.timer.cancel();
			// A cancelled Timer cannot schedule again, so it is dropped and startTimer will create
			// a fresh one.
			this.timer = null;
			this.started = false;
		}
	}

	public static native void runNativeTask();
}
