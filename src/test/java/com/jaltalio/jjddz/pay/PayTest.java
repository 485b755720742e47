/*
 * Drives the pay entry points with fixed arguments, then reads back the last request handed to the
 * payment library and the callbacks recorded for the engine. Each test starts a fresh game in its
 * before method. answer idles the game so posted work runs, then returns the number of
 * payServiceCallBack calls followed by the arguments of the last one.
 */
package com.jaltalio.jjddz.pay;

import static com.jaltalio.jjddz.pay.QGAndroidPay.addWXCard;
import static com.jaltalio.jjddz.pay.QGAndroidPay.buyDiamond;
import static com.jaltalio.jjddz.pay.QGAndroidPay.buyMPSaveGoods;
import static com.jaltalio.jjddz.pay.QGAndroidPay.buyQQVipOrSVip;
import static com.jaltalio.jjddz.pay.QGAndroidPay.isBuying;
import static com.tencent.midas.api.APMidasPayAPI.answerNextPaid;
import static com.tencent.midas.api.APMidasPayAPI.lastCouponInfo;
import static com.tencent.midas.api.APMidasPayAPI.lastRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.midas.api.request.APMidasMonthRequest;
import com.tencent.qqgame.qqlord.R;

import engine.Engine;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Game;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	@Before
	public void start() {
		Game.start();
	}

	/**
	 * The count lets the once-at-a-time tests see that a second purchase made while one is pending
	 * produced no callback of its own.
	 */
	private static String answer() {
		Game.idle();
		return Engine.of("QGAndroidPay.payServiceCallBack").size()
				+ Arrays.toString(Engine.last("QGAndroidPay.payServiceCallBack").args);
	}

	private static void diamonds(String key, int count) {
		// The flag is true exactly when count is positive; the request then shows isCanChange
		// false with saveValue equal to the count, while a count of 0 leaves it changeable with an
		// empty save value.
		buyDiamond("u", key, "s", "t", "z", "p", "q", "a", "d", count, count > 0);
	}

	private static void vip(String code) {
		buyQQVipOrSVip("u", "k", "s", "t", "z", "p", "q", "a", code, 2);
	}

	private static String month() {
		APMidasMonthRequest request = (APMidasMonthRequest) lastRequest;
		return request.serviceCode + request.serviceType + request.serviceName + request.resId;
	}

	private static void goods() {
		buyMPSaveGoods("u", "k", "s", "t", "z", "p", "q", "url", "ch", "dt", "du", "ex", 9);
	}

	@Test
	public void buysDiamonds() {
		diamonds("k", 0);
		// Without answerNextPaid the payment answers unpaid, so the first purchase reports -1 and
		// unpaid.
		assertEquals("1[-1, unpaid, 0, 0, , 1001]", answer());
		APMidasGameRequest request = (APMidasGameRequest) lastRequest;
		assertEquals("u k s t z p q a d false true" + R.drawable.shop_android_icon_diamond, String.join(" ",
				request.openId, request.openKey, request.sessionId, request.sessionType, request.zoneId, request.pf,
				request.pfKey, request.acctType, request.mpInfo.drmInfo, request.extendInfo.isShowNum + " "
						+ request.isCanChange + request.saveValue + request.resId));
		// Only the next purchase is answered as paid, so the second callback carries 0 and the
		// amount of 60.
		answerNextPaid();
		diamonds("k", 60);
		assertEquals("2[0, , 60, 0, , 1001]", answer());
		request = (APMidasGameRequest) lastRequest;
		assertEquals("false60", request.isCanChange + request.saveValue);
	}

	@Test
	public void buysVipOnceAtATime() {
		// The second call arrives before the first purchase has answered, so it is dropped: there
		// is one callback, and the request still names LTMCLUB.
		vip("LTMCLUB");
		vip("SV");
		assertEquals("1[-1, unpaid, 0, 0, , 1002]", answer());
		assertEquals("LTMCLUB2QQ会员" + R.drawable.huiyuan, month());
		// Once the first purchase has answered, a new one goes through and builds an SV request
		// with its own name and icon.
		vip("SV");
		answer();
		assertEquals("SV2QQ超级会员" + R.drawable.chaojihuiyuan, month());
	}

	@Test
	public void buysGoodsOnceAtATime() {
		goods();
		// This call comes while the first goods purchase is still pending, so it adds no callback
		// and no new request.
		goods();
		assertEquals("1[-1, unpaid, 0, 0, , 1003]", answer());
		APMidasGoodsRequest request = (APMidasGoodsRequest) lastRequest;
		assertEquals("1 url ch dt du ex", request.tokenType + " " + String.join(" ", request.goodsTokenUrl,
				request.mpInfo.payChannel, request.mpInfo.discountType, request.mpInfo.discountUrl,
				request.mpInfo.extras));
	}

	@Test
	public void addsWeChatCard() {
		addWXCard("card");
		Game.idle();
		assertEquals("card", lastCouponInfo);
	}

	@Test
	public void payNeedsLogin() {
		// An empty key makes pay ask the engine to log in instead of buying, and leaves no
		// purchase marked as running.
		diamonds("", 1);
		Game.idle();
		assertNotNull(Engine.last("QGAndroidPay.payNeedLogin"));
		assertFalse(isBuying());
	}
}
