package com.tencent.midas.api.request;

/** Stand-in for the billing SDK: buying game currency. */
public class APMidasGameRequest extends APMidasBaseRequest {
	public String saveValue = "";
	public boolean isCanChange = true;
}
