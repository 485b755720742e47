package com.tencent.midas.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;

/**
 * Stand-in for the billing SDK. No payment can be made here: launchPay answers on the main thread,
 * asks for login when the request has no openId or openKey, and otherwise answers unpaid. Only a
 * test's own call to answerNextPaid() makes the next order answer paid, with realSaveNum taken from
 * the request's saveValue.
 */
public class APMidasPayAPI {
	public static APMidasBaseRequest lastRequest;
	public static String lastCouponInfo;
	private static boolean nextPaid = false;

	public static void answerNextPaid() {
		nextPaid = true;
	}

	public static void init(Context context, APMidasBaseRequest request) {
	}

	public static void launchPay(Context context, final APMidasBaseRequest request,
			final IAPMidasPayCallBack callback) {
		lastRequest = request;
		final boolean paid = nextPaid;
		nextPaid = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (isEmpty(request.openId) || isEmpty(request.openKey)) {
					callback.MidasPayNeedLogin();
					return;
				}
				APMidasResponse response = new APMidasResponse();
				if (paid) {
					response.resultCode = 0;
					response.payState = 0;
					response.provideState = 0;
					if (request instanceof APMidasGameRequest
							&& !isEmpty(((APMidasGameRequest) request).saveValue)) {
						response.realSaveNum = Integer.parseInt(((APMidasGameRequest) request).saveValue);
					}
				} else {
					response.resultCode = 2;
					response.resultMsg = "unpaid";
					response.payState = 2;
					response.provideState = -1;
				}
				callback.MidasPayCallBack(response);
			}
		});
	}

	public static void hfCouponsRollBack(Context context, String info) {
		lastCouponInfo = info;
	}

	private static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}
}
