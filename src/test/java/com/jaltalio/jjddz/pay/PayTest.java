package com.jaltalio.jjddz.pay;

import static com.jaltalio.jjddz.pay.QGAndroidPay.*;
import static com.tencent.midas.api.APMidasPayAPI.*;
import static org.junit.Assert.*;

import com.tencent.midas.api.request.*;
import com.tencent.qqgame.qqlord.R;
import engine.Engine;
import java.util.Arrays;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testing.Game;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	@Before
	public void start() {
		Game.start();
	}

	private static String answer() {
		Game.idle();
		return Engine.of("QGAndroidPay.payServiceCallBack").size()
				+ Arrays.toString(Engine.last("QGAndroidPay.payServiceCallBack").args);
	}

	private static void diamonds(String key, int n) {
		buyDiamond("u", key, "s", "t", "z", "p", "q", "a", "d", n, n > 0);
	}

	private static void vip(String code) {
		buyQQVipOrSVip("u", "k", "s", "t", "z", "p", "q", "a", code, 2);
	}

	private static String month() {
		APMidasMonthRequest r = (APMidasMonthRequest) lastRequest;
		return r.serviceCode + r.serviceType + r.serviceName + r.resId;
	}

	private static void goods() {
		buyMPSaveGoods("u", "k", "s", "t", "z", "p", "q", "url", "ch", "dt", "du", "ex", 9);
	}

	@Test
	public void buysDiamonds() {
		diamonds("k", 0);
		assertEquals("1[-1, unpaid, 0, 0, , 1001]", answer());
		APMidasGameRequest r = (APMidasGameRequest) lastRequest;
		assertEquals("u k s t z p q a d false true" + R.drawable.shop_android_icon_diamond, String.join(" ", r.openId,
				r.openKey, r.sessionId, r.sessionType, r.zoneId, r.pf, r.pfKey, r.acctType, r.mpInfo.drmInfo,
				r.extendInfo.isShowNum + " " + r.isCanChange + r.saveValue + r.resId));
		answerNextPaid();
		diamonds("k", 60);
		assertEquals("2[0, , 60, 0, , 1001]", answer());
		r = (APMidasGameRequest) lastRequest;
		assertEquals("false60", r.isCanChange + r.saveValue);
	}

	@Test
	public void buysVipOnceAtATime() {
		vip("LTMCLUB");
		vip("SV");
		assertEquals("1[-1, unpaid, 0, 0, , 1002]", answer());
		assertEquals("LTMCLUB2QQ会员" + R.drawable.huiyuan, month());
		vip("SV");
		answer();
		assertEquals("SV2QQ超级会员" + R.drawable.chaojihuiyuan, month());
	}

	@Test
	public void buysGoodsOnceAtATime() {
		goods();
		goods();
		assertEquals("1[-1, unpaid, 0, 0, , 1003]", answer());
		APMidasGoodsRequest r = (APMidasGoodsRequest) lastRequest;
		assertEquals("1 url ch dt du ex", r.tokenType + " " + String.join(" ", r.goodsTokenUrl,
				r.mpInfo.payChannel, r.mpInfo.discountType, r.mpInfo.discountUrl, r.mpInfo.extras));
	}

	@Test
	public void addsWeChatCard() {
		addWXCard("card");
		Game.idle();
		assertEquals("card", lastCouponInfo);
	}

	@Test
	public void payNeedsLogin() {
		diamonds("", 1);
		Game.idle();
		assertNotNull(Engine.last("QGAndroidPay.payNeedLogin"));
		assertFalse(isBuying());
	}
}
