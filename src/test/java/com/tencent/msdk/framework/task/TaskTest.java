/*
 * Checks that the TaskManager and TinyTaskManager timers call the engine's runNativeTask and
 * runNativeTinyTask only while the game is resumed. Counts come from Engine's recorded calls, and
 * await polls them every 10 ms. TinyTaskManager's private startTask and stopTask are reached by
 * reflection.
 */
package com.tencent.msdk.framework.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;

import com.jaltalio.jjddz.JJDDZ;

import engine.Engine;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import testing.Game;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {
	/**
	 * For example, "Task" counts calls named "TaskManager.runNativeTask".
	 */
	static int runs(String manager) {
		return Engine.of(manager + "Manager.runNative" + manager).size();
	}

	/**
	 * Fails as soon as the wait reaches millis before count calls have been seen.
	 */
	static void await(String manager, int count, int millis) throws Exception {
		for (int waited = 0; runs(manager) < count; waited += 10) {
			assertTrue(waited < millis);
			Thread.sleep(10);
		}
	}

	static void engine(String task) throws Exception {
		Method method = TinyTaskManager.class.getDeclaredMethod(task);
		method.setAccessible(true);
		method.invoke(TinyTaskManager.getInstance());
	}

	@Test
	public void runsTimersWhileShown() throws Exception {
		JJDDZ game = Game.start();
		Instrumentation host = ShadowInstrumentation.getInstrumentation();
		TaskManager.registerTimer(1);
		await("Task", 1, 2000);
		TinyTaskManager.registerTimer(1);
		engine("startTask");
		await("Task", 2, 3000);
		await("TinyTask", 1, 3000);
		// After the pause, 1.3 s pass with no new run from either manager.
		host.callActivityOnPause(game);
		int task = runs("Task");
		int tiny = runs("TinyTask");
		Thread.sleep(1300);
		assertEquals(task, runs("Task"));
		assertEquals(tiny, runs("TinyTask"));
		host.callActivityOnResume(game);
		await("Task", task + 1, 2000);
		await("TinyTask", tiny + 1, 3000);
		// After stopTask, a pause and resume restart only the TaskManager timer, so the tiny count
		// stays at tiny + 1.
		engine("stopTask");
		host.callActivityOnPause(game);
		host.callActivityOnResume(game);
		await("Task", task + 2, 2000);
		Thread.sleep(1300);
		assertEquals(tiny + 1, runs("TinyTask"));
		host.callActivityOnPause(game);
	}
}
