package com.tencent.msdk.framework.tools;

import static java.util.concurrent.TimeUnit.*;
import static org.junit.Assert.*;

import com.tencent.beacon.event.UserAction;
import java.util.concurrent.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import testing.Game;

@RunWith(RobolectricTestRunner.class)
public class MatIdTest {
	BlockingQueue<String> got = new LinkedBlockingQueue<>();
	MSDKMatIdUtil.MatIdCallback cb = new MSDKMatIdUtil.MatIdCallback() {
		public void onSuccess(String id) {
			got.add(id);
		}

		public void onTimeout() {
			got.add("timeout");
		}
	};

	@Test
	public void pollsSavesAndTimesOut() throws Exception {
		Game.start();
		UserAction.withholdQIMEI(true);
		MSDKMatIdUtil.reqMatid(cb);
		assertNull(got.poll(500, MILLISECONDS));
		ShadowSystemClock.advanceBy(9, SECONDS);
		assertNull(got.poll(1100, MILLISECONDS));
		ShadowSystemClock.advanceBy(1, SECONDS);
		assertEquals("timeout", got.poll(2, SECONDS));
		MSDKMatIdUtil.reqMatid(cb);
		assertNull(got.poll(300, MILLISECONDS));
		UserAction.withholdQIMEI(false);
		String id = got.poll(2, SECONDS);
		assertEquals(UserAction.getQIMEI(), id);
		assertEquals(id, SettingDBHelper.get("matId"));
		UserAction.withholdQIMEI(true);
		MSDKMatIdUtil.reqMatid(cb);
		assertEquals(id, got.poll());
	}
}
