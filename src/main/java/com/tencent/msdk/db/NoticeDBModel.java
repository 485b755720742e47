/*
 * Stores and reads platform notices in one SQLite table of the shared DbManager database, mapping
 * each NoticeInfo field to a column. save writes a whole notice by replace. The query methods
 * build a selection and its arguments and pass them to query, which adds a notice-type filter
 * unless the type is ALL and turns each row back into a NoticeInfo through read. Every method
 * holds the lock of the single shared helper while it uses the database, so calls from different
 * instances and threads run one at a time.
 */
package com.tencent.msdk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.msdk.notice.NoticeInfo;
import com.tencent.msdk.notice.eMSG_CONTENTTYPE;
import com.tencent.msdk.notice.eMSG_NOTICETYPE;
import com.tencent.msdk.tools.Logger;

import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

/**
 * The notices of the platform, one row per msgid. Like SettingDBModel, every method locks on the
 * shared helper, and a failure is logged, closes the helper and gives an empty result.
 */
public class NoticeDBModel extends BaseDBModel {
	public static final String TBL_NAME = "msdk_notice";
	private static final String COL_APP_ID = "app_id";
	private static final String COL_MSG_ID = "msg_id";
	private static final String COL_OPEN_ID = "open_id";
	private static final String COL_TITLE = "title";
	private static final String COL_CONTENT = "content";
	private static final String COL_URL = "url";
	private static final String COL_NOTICE_TYPE = "notice_type";
	private static final String COL_SCENE = "scene";
	private static final String COL_BEGIN_TIME = "begin_time";
	private static final String COL_END_TIME = "end_time";
	private static final String COL_CONTENT_TYPE = "content_type";
	private static final String COL_CONTENT_URL = "content_url";
	private static final String COL_ORDER = "msg_order";
	private static final String COL_CUSTOM = "custom";
	private static final String COL_H_IMG_URL = "h_img_url";
	private static final String COL_H_IMG_HASH = "h_img_hash";
	private static final String COL_V_IMG_URL = "v_img_url";
	private static final String COL_V_IMG_HASH = "v_img_hash";
	private static final String COL_UPDATE_TIME = "update_time";

	/** update_time has INTEGER affinity, so numeric times compare as numbers. */
	public static String getCreateTblSql() {
		// msg_id is the primary key, which is what lets save replace a notice with the same msgid;
		// ids, times and order are TEXT, so they are written and read back as the strings
		// NoticeInfo holds.
		return "CREATE TABLE IF NOT EXISTS [" + TBL_NAME + "] ("
				+ "[" + COL_MSG_ID + "] TEXT PRIMARY KEY NOT NULL,"
				+ "[" + COL_APP_ID + "] TEXT,"
				+ "[" + COL_OPEN_ID + "] TEXT,"
				+ "[" + COL_TITLE + "] TEXT,"
				+ "[" + COL_CONTENT + "] TEXT,"
				+ "[" + COL_URL + "] TEXT,"
				+ "[" + COL_NOTICE_TYPE + "] INTEGER,"
				+ "[" + COL_SCENE + "] TEXT,"
				+ "[" + COL_BEGIN_TIME + "] TEXT,"
				+ "[" + COL_END_TIME + "] TEXT,"
				+ "[" + COL_CONTENT_TYPE + "] INTEGER,"
				+ "[" + COL_CONTENT_URL + "] TEXT,"
				+ "[" + COL_ORDER + "] TEXT,"
				+ "[" + COL_CUSTOM + "] TEXT,"
				+ "[" + COL_H_IMG_URL + "] TEXT,"
				+ "[" + COL_H_IMG_HASH + "] TEXT,"
				+ "[" + COL_V_IMG_URL + "] TEXT,"
				+ "[" + COL_V_IMG_HASH + "] TEXT,"
				+ "[" + COL_UPDATE_TIME + "] INTEGER"
				+ ")";
	}

	public static String getDropTblSql() {
		return "DROP TABLE IF EXISTS " + TBL_NAME;
	}

	/**
	 * Every instance gets the same helper from gDefault, so locking on it serialises database
	 * access across all NoticeDBModel objects; creating the first model also creates the helper.
	 */
	private DbManager helper = DbManager.gDefault.get();

	/** Stores the notice, replacing the one of the same msgid. */
	public boolean save(NoticeInfo notice) {
		ContentValues vals = new ContentValues();
		vals.put(COL_APP_ID, notice.mAppId);
		vals.put(COL_MSG_ID, notice.mNoticeId);
		vals.put(COL_OPEN_ID, notice.mOpenId);
		vals.put(COL_TITLE, notice.mNoticeTitle);
		vals.put(COL_CONTENT, notice.mNoticeContent);
		vals.put(COL_URL, notice.mNoticeUrl);
		// val() is called outside the try, so a notice whose type or content type is null throws
		// NullPointerException to the caller instead of returning false.
		vals.put(COL_NOTICE_TYPE, notice.mNoticeType.val());
		vals.put(COL_SCENE, notice.mNoticeScene);
		vals.put(COL_BEGIN_TIME, notice.mNoticeStartTime);
		vals.put(COL_END_TIME, notice.mNoticeEndTime);
		vals.put(COL_CONTENT_TYPE, notice.mNoticeContentType.val());
		vals.put(COL_CONTENT_URL, notice.mNoticeContentWebUrl);
		vals.put(COL_ORDER, notice.mNoticeOrder);
		vals.put(COL_CUSTOM, notice.mNoticeCustom);
		vals.put(COL_H_IMG_URL, notice.mNoticeHImgUrl);
		vals.put(COL_H_IMG_HASH, notice.mNoticeHImgHash);
		vals.put(COL_V_IMG_URL, notice.mNoticeVImgUrl);
		vals.put(COL_V_IMG_HASH, notice.mNoticeVImgHash);
		vals.put(COL_UPDATE_TIME, notice.mUpdateTime);
		synchronized (helper) {
			try {
				// replaceOrThrow deletes any row with the same msg_id before inserting this one,
				// and it throws rather than returning -1 on failure, which is what routes errors
				// to the catch.
				helper.getWritableDatabase().replaceOrThrow(TBL_NAME, null, vals);
				return true;
			} catch (Exception e) {
				// After the helper is closed, the next getWritableDatabase or getReadableDatabase
				// opens the database again.
				helper.close();
				Logger.d("Save to NoticeTable error");
				e.printStackTrace();
				return false;
			}
		}
	}

	public Vector<NoticeInfo> getAllNoticeRecord() {
		// A null selection with no arguments matches every row; passing ALL keeps query from
		// adding a type filter.
		return query(null, eMSG_NOTICETYPE.eMSG_NOTICETYPE_ALL);
	}

	public Vector<NoticeInfo> getNoticeRecordBySceneAndType(String appId, String openId,
			eMSG_NOTICETYPE noticeType, String scene) {
		// The three arguments fill the placeholders in order; for a type other than ALL, query
		// appends its value, giving appId, openId, scene, String.valueOf(type.val()).
		return query(COL_APP_ID + " = ? AND " + COL_OPEN_ID + " = ? AND " + COL_SCENE + " = ?",
				noticeType, appId, openId, scene);
	}

	public Vector<NoticeInfo> getNoticeRecordByMsgId(String msgId, eMSG_NOTICETYPE noticeType) {
		return query(COL_MSG_ID + " = ?", noticeType, msgId);
	}

	/** The newest update time of the app's notices for the user, "" when there is none. */
	public String getLastUpdateTimeByAppIdAndOpenId(String appId, String openId) {
		String result = "";
		synchronized (helper) {
			try {
				Cursor cursor = helper.getReadableDatabase().query(TBL_NAME,
						new String[] { "MAX(" + COL_UPDATE_TIME + ")" },
						COL_APP_ID + " = ? AND " + COL_OPEN_ID + " = ?", new String[] { appId, openId },
						null, null, null);
				// MAX over no matching rows still returns one row holding NULL; the isNull check
				// leaves the result empty in that case.
				if (cursor.moveToFirst() && !cursor.isNull(0)) {
					result = cursor.getString(0);
				}
				cursor.close();
			} catch (Exception e) {
				helper.close();
				Logger.d("Query of NoticeTable error");
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Deletes the notices of the comma-separated msgids.
	 * @return number of deleted rows, -1 on failure
	 */
	public int deleteNoticeInDBByMsgList(String msgIds) {
		int count = -1;
		// Whitespace around each comma is removed along with it, and trim handles the ends: " a ,
		// b,c " gives [a, b, c]; a trailing comma adds no empty id, because split drops trailing
		// empty strings.
		String[] ids = msgIds.trim().split("\\s*,\\s*");
		// One placeholder per id lets the ids be passed as bound arguments: three ids give msg_id
		// IN (?,?,?).
		String selection = COL_MSG_ID + " IN (" + TextUtils.join(",", Collections.nCopies(ids.length, "?")) + ")";
		synchronized (helper) {
			try {
				// delete returns the number of removed rows, 0 when no id matched; count stays -1
				// only when it throws.
				count = helper.getWritableDatabase().delete(TBL_NAME, selection, ids);
			} catch (Exception e) {
				helper.close();
				Logger.d("Delete error, Selection: " + selection + " " + Arrays.toString(ids));
				e.printStackTrace();
			}
		}
		return count;
	}

	/** The notices matching the selection and, unless ALL, the notice type. */
	private Vector<NoticeInfo> query(String selection, eMSG_NOTICETYPE noticeType, String... args) {
		// The type filter is ANDed onto the caller's selection, and its value is appended as the
		// last argument to match the new placeholder: ([msgId], type) becomes msg_id = ? AND
		// notice_type = ? with [msgId, String.valueOf(type.val())].
		if (noticeType != eMSG_NOTICETYPE.eMSG_NOTICETYPE_ALL) {
			selection += " AND " + COL_NOTICE_TYPE + " = ?";
			// Arrays.copyOf makes a new array one element longer, so the caller's array is not
			// written to.
			args = Arrays.copyOf(args, args.length + 1);
			args[args.length - 1] = String.valueOf(noticeType.val());
		}
		Vector<NoticeInfo> records = new Vector<NoticeInfo>();
		synchronized (helper) {
			try {
				SQLiteDatabase db = helper.getReadableDatabase();
				Cursor cursor = db.query(TBL_NAME, null, selection, args, null, null, null);
				while (cursor.moveToNext()) {
					records.add(read(cursor));
				}
				cursor.close();
			} catch (Exception e) {
				helper.close();
				Logger.d("Query of NoticeTable error, Selection: " + selection + " " + Arrays.toString(args));
				e.printStackTrace();
			}
		}
		return records;
	}

	/**
	 * Columns are found by name with getColumnIndexOrThrow, so a missing column throws and ends up
	 * in query's catch.
	 */
	private static NoticeInfo read(Cursor cursor) {
		NoticeInfo notice = new NoticeInfo();
		notice.mAppId = text(cursor, COL_APP_ID);
		notice.mNoticeId = text(cursor, COL_MSG_ID);
		notice.mOpenId = text(cursor, COL_OPEN_ID);
		notice.mNoticeTitle = text(cursor, COL_TITLE);
		notice.mNoticeContent = text(cursor, COL_CONTENT);
		notice.mNoticeUrl = text(cursor, COL_URL);
		notice.mNoticeType = eMSG_NOTICETYPE.getEnum(cursor.getInt(cursor.getColumnIndexOrThrow(COL_NOTICE_TYPE)));
		notice.mNoticeScene = text(cursor, COL_SCENE);
		notice.mNoticeStartTime = text(cursor, COL_BEGIN_TIME);
		notice.mNoticeEndTime = text(cursor, COL_END_TIME);
		notice.mNoticeContentType = eMSG_CONTENTTYPE.getEnum(cursor.getInt(cursor.getColumnIndexOrThrow(COL_CONTENT_TYPE)));
		notice.mNoticeContentWebUrl = text(cursor, COL_CONTENT_URL);
		notice.mNoticeOrder = text(cursor, COL_ORDER);
		notice.mNoticeCustom = text(cursor, COL_CUSTOM);
		notice.mNoticeHImgUrl = text(cursor, COL_H_IMG_URL);
		notice.mNoticeHImgHash = text(cursor, COL_H_IMG_HASH);
		notice.mNoticeVImgUrl = text(cursor, COL_V_IMG_URL);
		notice.mNoticeVImgHash = text(cursor, COL_V_IMG_HASH);
		notice.mUpdateTime = text(cursor, COL_UPDATE_TIME);
		return notice;
	}

	/**
	 * getString returns null for a NULL column, so a field saved as null comes back as null, not
	 * as the "" that NoticeInfo starts with.
	 */
	private static String text(Cursor cursor, String column) {
		return cursor.getString(cursor.getColumnIndexOrThrow(column));
	}
}
