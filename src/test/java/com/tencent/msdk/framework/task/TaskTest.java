package com.tencent.msdk.framework.task;

import static org.junit.Assert.*;

import android.app.Instrumentation;
import org.robolectric.shadows.ShadowInstrumentation;
import com.jaltalio.jjddz.JJDDZ;
import engine.Engine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testing.Game;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {
	static int n(String c) {
		return Engine.of(c + "Manager.runNative" + c).size();
	}

	static void await(String c, int count, int ms) throws Exception {
		for (int i = 0; n(c) < count; i += 10, Thread.sleep(10)) {
			assertTrue(i < ms);
		}
	}

	static void engine(String task) throws Exception {
		java.lang.reflect.Method m = TinyTaskManager.class.getDeclaredMethod(task);
		m.setAccessible(true);
		m.invoke(TinyTaskManager.getInstance());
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
		host.callActivityOnPause(game);
		int task = n("Task"), tiny = n("TinyTask");
		Thread.sleep(1300);
		assertEquals(task, n("Task"));
		assertEquals(tiny, n("TinyTask"));
		host.callActivityOnResume(game);
		await("Task", task + 1, 2000);
		await("TinyTask", tiny + 1, 3000);
		engine("stopTask");
		host.callActivityOnPause(game);
		host.callActivityOnResume(game);
		await("Task", task + 2, 2000);
		Thread.sleep(1300);
		assertEquals(tiny + 1, n("TinyTask"));
		host.callActivityOnPause(game);
	}
}
