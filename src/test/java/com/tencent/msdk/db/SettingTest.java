package com.tencent.msdk.db;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testing.Game;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	@Test
	public void storesSettings() {
		Game.start();
		SettingDBModel m = new SettingDBModel();
		assertTrue(m.save("k", "1"));
		assertTrue(m.save("k", "2"));
		assertTrue(m.save("j", "3"));
		assertFalse(m.save("", "4"));
		m = new SettingDBModel();
		assertEquals("2", m.get("k"));
		assertEquals("", m.get("x"));
		assertEquals("", m.get(""));
		assertTrue(m.update("k", "5"));
		assertEquals("5", m.get("k"));
		assertEquals(1, m.delete("k"));
		assertEquals(0, m.delete("k"));
		assertEquals("", m.get("k"));
		assertEquals(1, m.deleteAll());
		assertEquals("", m.get("j"));
	}
}
