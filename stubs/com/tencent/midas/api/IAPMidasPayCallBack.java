package com.tencent.midas.api;

/** Stand-in for the billing SDK: how it answers a pay request. */
public interface IAPMidasPayCallBack {
	void MidasPayCallBack(APMidasResponse response);

	void MidasPayNeedLogin();
}
