/*
 * Checks MSDKMatIdUtil.reqMatid. While UserAction withholds the QIMEI, no answer arrives until the
 * shadow clock has advanced 10 s, and then onTimeout fires. Once the QIMEI is released, onSuccess
 * delivers it and it is saved under matId. A later request returns that saved id even while the
 * QIMEI is withheld. The callback feeds a blocking queue so the test can wait with poll timeouts.
 */
package com.tencent.msdk.framework.tools;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tencent.beacon.event.UserAction;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import testing.Game;

@RunWith(RobolectricTestRunner.class)
public class MatIdTest {
	BlockingQueue<String> got = new LinkedBlockingQueue<String>();
	MSDKMatIdUtil.MatIdCallback callback = new MSDKMatIdUtil.MatIdCallback() {
		@Override
		public void onSuccess(String id) {
			got.add(id);
		}

		@Override
		public void onTimeout() {
			got.add("timeout");
		}
	};

	@Test
	public void pollsSavesAndTimesOut() throws Exception {
		Game.start();
		UserAction.withholdQIMEI(true);
		MSDKMatIdUtil.reqMatid(callback);
		assertNull(got.poll(500, MILLISECONDS));
		// Nothing arrives at 9 s of shadow time; one more second brings the timeout.
		ShadowSystemClock.advanceBy(9, SECONDS);
		assertNull(got.poll(1100, MILLISECONDS));
		ShadowSystemClock.advanceBy(1, SECONDS);
		assertEquals("timeout", got.poll(2, SECONDS));
		MSDKMatIdUtil.reqMatid(callback);
		assertNull(got.poll(300, MILLISECONDS));
		UserAction.withholdQIMEI(false);
		String id = got.poll(2, SECONDS);
		assertEquals(UserAction.getQIMEI(), id);
		assertEquals(id, SettingDBHelper.get("matId"));
		UserAction.withholdQIMEI(true);
		MSDKMatIdUtil.reqMatid(callback);
		// A poll without waiting succeeds, so the saved id is delivered during reqMatid itself.
		assertEquals(id, got.poll());
	}
}
