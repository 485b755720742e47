/*
 * Keeps string settings as key/value rows in one SQLite table. save inserts a row when hasKey
 * finds none and updates it otherwise, while get returns the stored value or an empty string.
 * Every database method locks on the shared DbManager helper and opens a database from it. On any
 * exception it closes the helper, logs, and returns a failure value rather than throwing. The
 * static SQL builders supply the table's create and drop statements.
 */
package com.tencent.msdk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.msdk.tools.Logger;
import com.tencent.msdk.tools.T;

import java.util.Arrays;

public class SettingDBModel extends BaseDBModel{
	
	
	public static final String TBL_NAME = "msdk_setting";
	public static final String COL_KEY = "key";
	public static final String COL_VALUE = "value";
	

	
	
	
	/**
	 * The key column is the primary key, so the table holds at most one row per key, and the value
	 * column may be NULL.
	 */
	public static String getCreateTblSql(){
		String sql="";

        sql+="CREATE TABLE IF NOT EXISTS [" + TBL_NAME + "] (";
        sql+="["+COL_KEY+"] VARCHAR(256)  PRIMARY KEY NOT NULL,";
        sql+="["+COL_VALUE+"] TEXT  NULL";
        sql+=")";
        
        return sql;
	}
	
	
	public static String getDropTblSql(){
		String sql="DROP TABLE IF EXISTS " + TBL_NAME ;
        return sql;
	}
	
	
	/**
	 * Each instance takes this helper from DbManager.gDefault when constructed and uses it both to
	 * open databases and as the lock object.
	 */
	private DbManager helper = DbManager.gDefault.get();

	//-------------------------CRUD-------------------------

	
	/**
	 * Insert method
	 * @return true on success, false on failure
	 */
	private boolean insert(String key,String value)
	{		
		// Reached only through save after hasKey found no row, since a second row with the same
		// key would break the primary key constraint.
		synchronized(helper){
			try {
				ContentValues vals = new ContentValues();
				vals.put(COL_KEY, key);
				vals.put(COL_VALUE, value);
				
				
				SQLiteDatabase db = helper.getWritableDatabase();
				db.insert(TBL_NAME, null, vals);			
			}catch (Exception e) {
				helper.close();
				Logger.d("Insert into SettingTable error");
				e.printStackTrace();
				return false;
			}			
		}
		return true;
	}
	
	/**
	 * update method
	 * 
	 * @return true on success, false on failure
	 */
	public boolean update(String key,String value)
	{
		boolean result = true;
		synchronized(helper){				
			// The key is bound through the ? placeholder, not spliced into the SQL text.
			String selection = " `" + COL_KEY + "` = ? ";			
			String[] selectionArgs = { key };
			
			try {
				ContentValues vals = new ContentValues();
				vals.put(COL_KEY, key);
				vals.put(COL_VALUE, value);

				
				SQLiteDatabase db = helper.getWritableDatabase();						
				// If no row matches, zero rows change and the method still returns true.
				db.update(TBL_NAME, vals, selection, selectionArgs);
			}catch (Exception e) {
				helper.close();
				Logger.d("Update of  SettingTable error");
				e.printStackTrace();
				result = false;
			}			
		}
		
		return result;
	}
	
	
	/**
	 * query method
	 * 
	 * @return the stored value, or "" if absent or on error
	 */
	private String query(String key)
	{
		String result = "";
		synchronized(helper){
				
			String selection = " `" + COL_KEY + "` = ? " ;			
			String[] selectionArgs = { key };		
						
	
			try {	
				SQLiteDatabase db = helper.getReadableDatabase();
				// The limit "1" stops after the first match, and the unique key allows no more
				// than one anyway.
				Cursor cursor = db.query(TBL_NAME, null, selection,
						selectionArgs, null, null, null,"1");
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();					
					// A NULL value column makes getString return null, so get can yield null as
					// well as "".
					result = cursor.getString(cursor
							.getColumnIndex(COL_VALUE));					
					cursor.close();
				} else {									
					cursor.close();
				}
				
			} catch (Exception e) {	
				// Here result stays "", which callers cannot tell apart from an absent key.
				helper.close();
				Logger.d("Query of  SettingTable error");
				e.printStackTrace();	
			}
		}	
		return result;
	}
	
	

	/**
	 * Checks whether a row with the given key exists
	 */
	private boolean hasKey(String key) {
		boolean result = false;
		synchronized (helper) {
			String selection = " `" + COL_KEY + "` = ? ";
			String[] selectionArgs = { key };

			try {
				SQLiteDatabase db = helper.getReadableDatabase();
				Cursor cursor = db.query(TBL_NAME, null, selection,
						selectionArgs, null, null, null, "1");
				// A query error leaves result false, so save then takes the insert path.
				if (cursor.getCount() > 0) {
					cursor.close();
					result = true;
				} else {
					cursor.close();
				}

			} catch (Exception e) {
				helper.close();
				Logger.d("false of SettingTable error");
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * delete method
	 * 
	 * @return number of deleted rows, -1 on failure
	 */
	public int delete(String key)
	{
		// -1 marks a failure, while 0 means no row had this key.
		int count = -1;
		synchronized(helper){	
			String selection = " `" + COL_KEY + "` = ? " ;		
			
			String[] selectionArgs = { key,};
			try {
				
				SQLiteDatabase db = helper.getWritableDatabase();
				count = db.delete(TBL_NAME, selection, selectionArgs);
			} catch (Exception e) {
				helper.close();
				Logger.d("Delete error, Selection: "+selection + " "+Arrays.toString(selectionArgs));
				e.printStackTrace();
			}
		}
		
		return count;
	}
	
	
	public int deleteAll()
	{
		int count = -1;
		synchronized(helper){
			try {
				SQLiteDatabase db = helper.getWritableDatabase();				
				// With a null where clause every row is deleted and the count of removed rows is
				// returned.
				count = db.delete(TBL_NAME, null, null);
			}catch (Exception e) {
				helper.close();
				Logger.d("SettingTable deleteAll error.");
				e.printStackTrace();
			}
		}		
		return count;
	}	
	
	
	//----------------------LOGIC--------------------------

	public boolean save(String key,String value)
	{		
		boolean result = true;
		// When the key check fails, the database is never touched and false is returned.
		if(T.ckIsEmpty(key)){
			Logger.e("Save to SettingTable error, key is empty");
			result = false;
		}else{
			// For example, saving ("a","1") inserts the row, and a later save of ("a","2") finds
			// the key and updates that row's value to "2".
			if(!this.hasKey(key)){
				result = insert(key, value);
			}else{
				result = update(key, value);
			}
		}
		
		return result;
	}
	
	
	public String get(String key)
	{		
		String result = "";
		// An empty key skips the query, and the method returns "".
		if(T.ckIsEmpty(key)){
			Logger.e("Get from SettingTable error, key is empty");			
		}else{
			result = query(key);
		}
		
		return result;
	}
	
}
