package com.tencent.midas.api.request;

/** Stand-in for the billing SDK: buying goods by token. */
public class APMidasGoodsRequest extends APMidasBaseRequest {
	public int tokenType;
	public String goodsTokenUrl = "";
}
