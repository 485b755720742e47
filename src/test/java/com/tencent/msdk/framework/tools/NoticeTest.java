package com.tencent.msdk.framework.tools;

import static com.tencent.msdk.framework.tools.MSDKNoticeUtil.*;
import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testing.Game;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
	static String q(String s) {
		return s.replace('\'', '"');
	}

	static void save(String n, String time) {
		saveNoticeData(n.replaceFirst("\\{", q("{'updateTime':'" + time + "',")));
	}

	static int count() throws Exception {
		return new JSONObject(getNoticeData("", null, "")).getJSONArray("list").length();
	}

	@Test
	public void savesFiltersAndDeletesNotices() throws Exception {
		Game.start();
		String pics = q("{'picUrlList':[{'picUrl':'h.png','hashValue':'hh','screenDir':2},{'picUrl':'v.png','hashValue':'vh','screenDir':1}]}");
		String n1 = q("{'appid':'a','msgid':'1','msgContent':'c','msgUrl':'u','title':'t','noticeType':0,'beginTime':'1','endTime':'2','openid':'o','scene':'s','contentType':1,'contentUrl':'w','order':'3','custom':'x',") + pics.substring(1);
		String n2 = q("{'msgid':'2','appid':'a','openid':'o','noticeType':1,'contentType':0}");
		save(n1.replace("\"t\"", "\"old\""), "5");
		save(n1, "1000");
		save(n2, "300");
		save(n2.replace("\"2\"", "\"3\"").replace("\"o\"", "\"p\""), "2000");
		saveNoticeData("");
		saveNoticeData("{");
		deleteExpireNoticeData(null);
		assertEquals(3, count());
		assertEquals(q("{'list':[") + n1 + "]}", getNoticeData("a", "o", "s"));
		assertEquals(pics, getNoticePictureInfo("1"));
		assertEquals("", getNoticePictureInfo("2"));
		assertEquals("1000", getNoticeLastUpdateTime("a", "o"));
		deleteExpireNoticeData("1,3");
		assertEquals(1, count());
	}
}
