/*
 * Checks that SettingDBModel keeps settings in storage rather than in the instance: a second model
 * still reads "2" for k. Saving an existing key replaces its value and an empty key is refused.
 * Unknown keys read as "". delete returns the number of rows removed (1, then 0), and deleteAll
 * returns 1 because only j remains.
 */
package com.tencent.msdk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Game;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	@Test
	public void storesSettings() {
		Game.start();
		SettingDBModel model = new SettingDBModel();
		assertTrue(model.save("k", "1"));
		assertTrue(model.save("k", "2"));
		assertTrue(model.save("j", "3"));
		assertFalse(model.save("", "4"));
		model = new SettingDBModel();
		assertEquals("2", model.get("k"));
		assertEquals("", model.get("x"));
		assertEquals("", model.get(""));
		assertTrue(model.update("k", "5"));
		assertEquals("5", model.get("k"));
		assertEquals(1, model.delete("k"));
		assertEquals(0, model.delete("k"));
		assertEquals("", model.get("k"));
		assertEquals(1, model.deleteAll());
		assertEquals("", model.get("j"));
	}
}
