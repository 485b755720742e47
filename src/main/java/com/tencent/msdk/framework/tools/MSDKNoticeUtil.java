/*
 * Converts notices between JSON strings and NoticeDBModel storage. saveNoticeData parses one
 * message into a NoticeInfo and saves it, and deleteExpireNoticeData removes notices by an id
 * list. getNoticeData and getNoticePictureInfo read records back and serialize them to JSON text.
 * Each method creates its own NoticeDBModel, so the class keeps no state between calls. In image
 * lists, entries from the mNoticeHImg fields carry screenDir 2 and entries from the mNoticeVImg
 * fields carry screenDir 1.
 */
package com.tencent.msdk.framework.tools;

import com.tencent.msdk.db.NoticeDBModel;
import com.tencent.msdk.framework.mlog.MLog;
import com.tencent.msdk.notice.NoticeInfo;
import com.tencent.msdk.notice.eMSG_CONTENTTYPE;
import com.tencent.msdk.notice.eMSG_NOTICETYPE;
import com.tencent.msdk.tools.T;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSDKNoticeUtil {
    public static String getNoticeLastUpdateTime(String appId, String openId) {
        String updateTime = new NoticeDBModel().getLastUpdateTimeByAppIdAndOpenId(appId, openId);
        MLog.i("updateTime:" + updateTime);
        return updateTime;
    }

    /**
     * The id string is passed to deleteNoticeInDBByMsgList unchanged, and that method decides its
     * format. An empty or null value returns before any database access.
     */
    public static void deleteExpireNoticeData(String invalidMsgIds) {
        if (T.ckIsEmpty(invalidMsgIds)) {
            MLog.i("invalidMsgIds is null");
            return;
        }
        MLog.i("Num of notice has been deleted：" + new NoticeDBModel().deleteNoticeInDBByMsgList(invalidMsgIds));
    }

    /**
     * Only updateTime is read here; getBaseInfoFromJson fills the other fields from the same
     * object. Text that is not valid JSON is logged and nothing is saved.
     */
    public static void saveNoticeData(String msgData) {
        if (T.ckIsEmpty(msgData)) {
            MLog.i("msgData is null");
            return;
        }
        MLog.i("To save msgData:" + msgData);
        try {
            JSONObject msgJson = new JSONObject(msgData);
            // optString returns an empty string when the key is absent, so a message without
            // updateTime is still saved.
            String updateTime = msgJson.optString("updateTime");
            NoticeInfo noticeInfo = new NoticeInfo();
            noticeInfo.getBaseInfoFromJson(msgJson, updateTime);
            NoticeDBModel noticeDBModel = new NoticeDBModel();
            noticeDBModel.save(noticeInfo);
        } catch (JSONException e) {
            MLog.e(e);
            MLog.w("Save notice data failed!msgData:" + msgData);
        }
    }

    /**
     * Returns text shaped like {"list":[{...},...]}, with one object per stored record. An empty
     * string means serialization failed.
     */
    public static String getNoticeData(String appId, String openId, String noticeScene) {
        MLog.i("getNoticeData of appid:" + appId + " openid:" + openId + " scene:" + noticeScene);
        NoticeDBModel noticeDBModel = new NoticeDBModel();
        Vector<NoticeInfo> recordVector;
        // With no filter at all, return every stored notice
        if (T.ckIsEmpty(appId) && T.ckIsEmpty(openId) && T.ckIsEmpty(noticeScene)) {
            recordVector = noticeDBModel.getAllNoticeRecord();
        } else {
            // If any one filter is non-empty, the filtered query runs with all notice types. Blank
            // filters are passed through as they are.
            recordVector = noticeDBModel.getNoticeRecordBySceneAndType(appId, openId, eMSG_NOTICETYPE.eMSG_NOTICETYPE_ALL, noticeScene);
        }
        JSONObject msgListJsonObj = new JSONObject();
        // This stays empty when a JSONException occurs, so callers get "" rather than a partly
        // built list.
        String jsonStr = "";
        try {
            JSONArray msgJsonArray = new JSONArray();
            Iterator<NoticeInfo> it = recordVector.iterator();
            while (it.hasNext()) {
                NoticeInfo noticeInfo = it.next();
                JSONObject noticeJsonObj = new JSONObject();
                noticeJsonObj.put("appid", noticeInfo.mAppId);
                noticeJsonObj.put("msgid", noticeInfo.mNoticeId);
                noticeJsonObj.put("msgContent", noticeInfo.mNoticeContent);
                noticeJsonObj.put("msgUrl", noticeInfo.mNoticeUrl);
                noticeJsonObj.put("title", noticeInfo.mNoticeTitle);
                noticeJsonObj.put("noticeType", noticeInfo.mNoticeType.val());
                noticeJsonObj.put("beginTime", noticeInfo.mNoticeStartTime);
                noticeJsonObj.put("endTime", noticeInfo.mNoticeEndTime);
                noticeJsonObj.put("openid", noticeInfo.mOpenId);
                noticeJsonObj.put("scene", noticeInfo.mNoticeScene);
                noticeJsonObj.put("contentType", noticeInfo.mNoticeContentType.val());
                noticeJsonObj.put("contentUrl", noticeInfo.mNoticeContentWebUrl);
                noticeJsonObj.put("order", noticeInfo.mNoticeOrder);
                noticeJsonObj.put("custom", noticeInfo.mNoticeCustom);
                // picUrlList is added only for image content. Each image entry needs both a URL
                // and a hash; for example, a notice with only the V URL and hash set gets a
                // one-entry list with screenDir 1. A notice with neither pair gets an empty list.
                if (noticeInfo.mNoticeContentType == eMSG_CONTENTTYPE.eMSG_CONTENTTYPE_IMAGE) {
                    JSONArray msgImgArray = new JSONArray();
                    if (noticeInfo.mNoticeHImgUrl.length() > 0 && noticeInfo.mNoticeHImgHash.length() > 0) {
                        JSONObject imgJson = new JSONObject();
                        imgJson.put("picUrl", noticeInfo.mNoticeHImgUrl);
                        imgJson.put("hashValue", noticeInfo.mNoticeHImgHash);
                        imgJson.put("screenDir", 2);
                        msgImgArray.put(imgJson);
                    }
                    if (noticeInfo.mNoticeVImgUrl.length() > 0 && noticeInfo.mNoticeVImgHash.length() > 0) {
                        JSONObject imgJson2 = new JSONObject();
                        imgJson2.put("picUrl", noticeInfo.mNoticeVImgUrl);
                        imgJson2.put("hashValue", noticeInfo.mNoticeVImgHash);
                        imgJson2.put("screenDir", 1);
                        msgImgArray.put(imgJson2);
                    }
                    noticeJsonObj.put("picUrlList", msgImgArray);
                }
                msgJsonArray.put(noticeJsonObj);
            }
            msgListJsonObj.put("list", msgJsonArray);
            jsonStr = msgListJsonObj.toString();
        } catch (JSONException e) {
            MLog.w("Change to json string error");
        }
        // The logged count is the number of records, even when jsonStr came out empty.
        MLog.i("Got notice data,count:" + recordVector.size() + " data:" + jsonStr);
        return jsonStr;
    }

    /**
     * Only the first record matching msgId is used. The method returns "" when no record matches
     * or the record is not image content; otherwise it returns an object holding picUrlList alone.
     */
    public static String getNoticePictureInfo(String msgId) {
        Vector<NoticeInfo> recordVector = new NoticeDBModel().getNoticeRecordByMsgId(msgId, eMSG_NOTICETYPE.eMSG_NOTICETYPE_ALL);
        if (recordVector.size() > 0) {
            NoticeInfo noticeInfo = recordVector.get(0);
            if (noticeInfo.mNoticeContentType == eMSG_CONTENTTYPE.eMSG_CONTENTTYPE_IMAGE) {
                JSONObject imgsJsonObj = new JSONObject();
                try {
                    // Each branch assigns a new object, so the two array entries stay independent
                    // even though they share this variable.
                    JSONObject imgJson = null;
                    JSONArray msgImgArray = new JSONArray();
                    if (noticeInfo.mNoticeHImgUrl.length() > 0 && noticeInfo.mNoticeHImgHash.length() > 0) {
                        imgJson = new JSONObject();
                        imgJson.put("picUrl", noticeInfo.mNoticeHImgUrl);
                        imgJson.put("hashValue", noticeInfo.mNoticeHImgHash);
                        imgJson.put("screenDir", 2);
                        msgImgArray.put(imgJson);
                    }
                    if (noticeInfo.mNoticeVImgUrl.length() > 0 && noticeInfo.mNoticeVImgHash.length() > 0) {
                        imgJson = new JSONObject();
                        imgJson.put("picUrl", noticeInfo.mNoticeVImgUrl);
                        imgJson.put("hashValue", noticeInfo.mNoticeVImgHash);
                        imgJson.put("screenDir", 1);
                        msgImgArray.put(imgJson);
                    }
                    imgsJsonObj.put("picUrlList", msgImgArray);
                } catch (JSONException e) {
                    MLog.w("Change to json string error");
                }
                // If a put fails before picUrlList is added, this returns "{}" instead of "".
                return imgsJsonObj.toString();
            }
        }
        return "";
    }
}
