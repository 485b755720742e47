/*
 * Checks how MSDKNoticeUtil stores notices. A notice saved again with the same msgid replaces the
 * old one, and empty or broken JSON is ignored. Queries filter by appid, openid and scene and
 * return the notices without updateTime. Picture info and the last update time are looked up per
 * notice or per app and user. Deleting by a comma-separated msgid list removes those notices.
 */
package com.tencent.msdk.framework.tools;

import static com.tencent.msdk.framework.tools.MSDKNoticeUtil.deleteExpireNoticeData;
import static com.tencent.msdk.framework.tools.MSDKNoticeUtil.getNoticeData;
import static com.tencent.msdk.framework.tools.MSDKNoticeUtil.getNoticeLastUpdateTime;
import static com.tencent.msdk.framework.tools.MSDKNoticeUtil.getNoticePictureInfo;
import static com.tencent.msdk.framework.tools.MSDKNoticeUtil.saveNoticeData;
import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Game;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
	/**
	 * Swaps single quotes for double quotes so JSON can be written in Java literals without
	 * escapes.
	 */
	static String quoted(String text) {
		return text.replace('\'', '"');
	}

	/**
	 * Inserts updateTime as the first field; for example, {"a":1} saved with "5" becomes
	 * {"updateTime":"5","a":1}.
	 */
	static void save(String notice, String time) {
		saveNoticeData(notice.replaceFirst("\\{", quoted("{'updateTime':'" + time + "',")));
	}

	/**
	 * With an empty appid and scene and a null openid the query returns every stored notice, which
	 * is why it reads 3 after four distinct saves.
	 */
	static int count() throws Exception {
		return new JSONObject(getNoticeData("", null, "")).getJSONArray("list").length();
	}

	@Test
	public void savesFiltersAndDeletesNotices() throws Exception {
		Game.start();
		String pics = quoted("{'picUrlList':[{'picUrl':'h.png','hashValue':'hh','screenDir':2},"
				+ "{'picUrl':'v.png','hashValue':'vh','screenDir':1}]}");
		String firstNotice = quoted("{'appid':'a','msgid':'1','msgContent':'c','msgUrl':'u','title':'t','noticeType':0,"
				+ "'beginTime':'1','endTime':'2','openid':'o','scene':'s','contentType':1,'contentUrl':'w',"
				+ "'order':'3','custom':'x',") + pics.substring(1);
		String secondNotice = quoted("{'msgid':'2','appid':'a','openid':'o','noticeType':1,'contentType':0}");
		// msgid 1 is saved twice and the later save wins, so the query later sees title t. Notice
		// 3 belongs to openid p, so its time of 2000 does not count for a and o. The last update
		// time is therefore 1000.
		save(firstNotice.replace("\"t\"", "\"old\""), "5");
		save(firstNotice, "1000");
		save(secondNotice, "300");
		save(secondNotice.replace("\"2\"", "\"3\"").replace("\"o\"", "\"p\""), "2000");
		saveNoticeData("");
		saveNoticeData("{");
		// A null list deletes nothing, so all three notices remain.
		deleteExpireNoticeData(null);
		assertEquals(3, count());
		assertEquals(quoted("{'list':[") + firstNotice + "]}", getNoticeData("a", "o", "s"));
		assertEquals(pics, getNoticePictureInfo("1"));
		assertEquals("", getNoticePictureInfo("2"));
		assertEquals("1000", getNoticeLastUpdateTime("a", "o"));
		deleteExpireNoticeData("1,3");
		assertEquals(1, count());
	}
}
