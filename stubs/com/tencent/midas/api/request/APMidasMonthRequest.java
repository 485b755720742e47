package com.tencent.midas.api.request;

/** Stand-in for the billing SDK: a monthly service (QQ VIP, SVIP). */
public class APMidasMonthRequest extends APMidasBaseRequest {
	public String serviceCode = "";
	public int serviceType;
	public String serviceName = "";
	public String remark = "";
}
