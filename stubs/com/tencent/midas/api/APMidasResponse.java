package com.tencent.midas.api;

/** Stand-in for the billing SDK: the answer to a pay request. */
public class APMidasResponse {
	public int resultCode;
	public String resultMsg = "";
	public int provideState;
	public int realSaveNum;
	public int payChannel;
	public int payState;
	public String extendInfo = "";
}
