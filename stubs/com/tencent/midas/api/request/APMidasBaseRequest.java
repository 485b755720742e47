/*
 * Holds request fields only, with empty-string defaults; nothing here validates them.
 */
package com.tencent.midas.api.request;

/** Stand-in for the billing SDK: what every pay request carries. */
public class APMidasBaseRequest {
	public static class MPInfo {
		public String drmInfo = "";
		public String payChannel = "";
		public String discountType = "";
		public String discountUrl = "";
		public String extras = "";
	}

	public static class ExtendInfo {
		public boolean isShowNum = true;
	}

	public String offerId = "";
	public String openId = "";
	public String openKey = "";
	public String sessionId = "";
	public String sessionType = "";
	public String zoneId = "";
	public String pf = "";
	public String pfKey = "";
	public String acctType = "";
	public int resId;
	public MPInfo mpInfo = new MPInfo();
	public ExtendInfo extendInfo = new ExtendInfo();
}
