package com.tencent.msdk.notice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One platform notice: who it is for (app, user, scene), what it shows and when, and for image
 * notices the picture of each screen orientation (H horizontal, V vertical) with its hash.
 */
public class NoticeInfo {
	public String mAppId = "";
	public String mNoticeId = "";
	public String mOpenId = "";
	public String mNoticeTitle = "";
	public String mNoticeContent = "";
	public String mNoticeUrl = "";
	public eMSG_NOTICETYPE mNoticeType;
	public String mNoticeScene = "";
	public String mNoticeStartTime = "";
	public String mNoticeEndTime = "";
	public eMSG_CONTENTTYPE mNoticeContentType;
	public String mNoticeContentWebUrl = "";
	public String mNoticeOrder = "";
	public String mNoticeCustom = "";
	public String mNoticeHImgUrl = "";
	public String mNoticeHImgHash = "";
	public String mNoticeVImgUrl = "";
	public String mNoticeVImgHash = "";
	public String mUpdateTime = "";

	/**
	 * Reads a notice from the keys that MSDKNoticeUtil.getNoticeData writes. A missing or unknown
	 * noticeType or contentType throws.
	 */
	public void getBaseInfoFromJson(JSONObject json, String updateTime) throws JSONException {
		mAppId = json.optString("appid");
		mNoticeId = json.optString("msgid");
		mNoticeContent = json.optString("msgContent");
		mNoticeUrl = json.optString("msgUrl");
		mNoticeTitle = json.optString("title");
		mNoticeType = eMSG_NOTICETYPE.getEnum(json.getInt("noticeType"));
		mNoticeStartTime = json.optString("beginTime");
		mNoticeEndTime = json.optString("endTime");
		mOpenId = json.optString("openid");
		mNoticeScene = json.optString("scene");
		mNoticeContentType = eMSG_CONTENTTYPE.getEnum(json.getInt("contentType"));
		mNoticeContentWebUrl = json.optString("contentUrl");
		mNoticeOrder = json.optString("order");
		mNoticeCustom = json.optString("custom");
		if (mNoticeType == null || mNoticeContentType == null) {
			throw new JSONException("Unknown noticeType or contentType");
		}
		JSONArray pics = json.optJSONArray("picUrlList");
		for (int i = 0; pics != null && i < pics.length(); i++) {
			JSONObject pic = pics.getJSONObject(i);
			int screenDir = pic.optInt("screenDir");
			if (screenDir == 2) {
				mNoticeHImgUrl = pic.optString("picUrl");
				mNoticeHImgHash = pic.optString("hashValue");
			} else if (screenDir == 1) {
				mNoticeVImgUrl = pic.optString("picUrl");
				mNoticeVImgHash = pic.optString("hashValue");
			}
		}
		mUpdateTime = updateTime;
	}
}
