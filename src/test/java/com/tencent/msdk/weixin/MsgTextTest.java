/*
 * Checks that a MsgText built after the game activity starts passes checkParam, which must return
 * an empty string.
 */
package com.tencent.msdk.weixin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Game;

@RunWith(RobolectricTestRunner.class)
public class MsgTextTest {
	@Test
	public void textMessagePasses() {
		Game.start();
		assertEquals("", new MsgText().checkParam());
	}
}
