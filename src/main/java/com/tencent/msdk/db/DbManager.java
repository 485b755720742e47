package com.tencent.msdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.msdk.framework.MSDKEnv;

/**
 * The platform SDK's database, holding the tables of SettingDBModel and NoticeDBModel. One shared
 * helper, made on MSDKEnv's application at first use, is handed out by gDefault.get().
 */
public class DbManager extends SQLiteOpenHelper {
	private static final String DB_NAME = "msdk.db";
	private static final int DB_VERSION = 1;

	public static final Singleton gDefault = new Singleton();

	public static final class Singleton {
		private DbManager instance;

		public synchronized DbManager get() {
			if (instance == null) {
				instance = new DbManager(MSDKEnv.getInstance().application);
			}
			return instance;
		}
	}

	private DbManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SettingDBModel.getCreateTblSql());
		db.execSQL(NoticeDBModel.getCreateTblSql());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(SettingDBModel.getDropTblSql());
		db.execSQL(NoticeDBModel.getDropTblSql());
		onCreate(db);
	}
}
