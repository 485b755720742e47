package com.tencent.msdk.weixin;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testing.Game;

@RunWith(RobolectricTestRunner.class)
public class MsgTextTest {
	@Test
	public void textMessagePassesUnlessTypeEmpty() {
		Game.start();
		MsgText text = new MsgText();
		assertEquals("type_info", text.getMsgKey());
		assertEquals("", text.checkParam());
		assertNotEquals("", new MsgBase("") {
			protected String getMsgKey() {
				return "";
			}
		}.checkParam());
	}
}
