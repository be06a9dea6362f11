/*
 * Stores history rows (file name, image bytes, creation and modification times) in a SQLite table,
 * reached through a process-wide singleton. open builds the helper and keeps one writable handle
 * that the query, insert, update and delete methods all share, so open must run before any of
 * them. close releases the helper. Rows are matched by file name for update and delete, and listed
 * by id.
 */
package com.solterix;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

//历史记录表
public class HistoryDatabase 
{
	public static final String DATABASE_NAME = "history.db";
	/**
	 * Raising this makes onUpgrade drop and recreate the table, which discards every stored row.
	 */
	public static final int DATABASE_VERSON = 3;
	public static final String TABLE_HISTORY = "history";
	public static final String TABLEHISTORY = "create table "+ TABLE_HISTORY + "("
	+ "_id INTEGER PRIMARY KEY," + "fileName TEXT  NOT NULL,"
	+ "image BLOB," + "createTime TEXT," + "modifyTime TEXT" + ");";

	//文件名索引
	public static final String MAXIDASFILEINDEX = "select max(_id) from "+TABLE_HISTORY+";";
	
	private SQLiteDatabase mSQLiteDatabase = null;
	private DatabaseHelper dbHelper ;
	/**
	 * Column order fixes the indexes callers use on the cursor from getAllHistory: 0 is _id, 2 is
	 * image.
	 */
	String[] historyProjection = new String[] {
			"_id",
			"fileName",
			"image",
			"createTime",
			"modifyTime"
			};
	
	/**
	 * Database helper
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSON);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(TABLEHISTORY);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY + ";");
			onCreate(db);
		}
		
	}
	
    // 单例
	private static HistoryDatabase instance = new HistoryDatabase();
	public static HistoryDatabase getInstance() 
	{
		return instance;
	}

	//打开历史数据库
	public void open(Context context)
	{
		dbHelper = new DatabaseHelper(context);
		mSQLiteDatabase = dbHelper.getWritableDatabase();
	}
	
	//关闭历史数据库
	public void close()
	{
		dbHelper.close();
	}
	
	public Cursor getAllHistory()
	{
		// Rows with the highest _id come first; the caller owns the returned cursor and must close
		// it.
		return mSQLiteDatabase.query(TABLE_HISTORY, 
				historyProjection, null, null, null, null,"_id desc");
	}
	
	public long inserHistory(HistoryInfo history)
	{
		// Both timestamps get the same value, so a new row starts unmodified; insert returns the
		// new row id, or -1 on failure.
		String strNowTime = getSysNowTime();
		ContentValues cValues = new ContentValues();				
		cValues.put("filename", history.GetFileName());
		cValues.put("createTime", strNowTime);
		cValues.put("modifyTime", strNowTime);
		cValues.put("image", history.GetImage());
		
		return mSQLiteDatabase.insert(TABLE_HISTORY, null, cValues);
	}
	
	public int updateHistory(HistoryInfo history, String strOldFileName)
	{
		String strNowTime = getSysNowTime();
		ContentValues values = new ContentValues();
    	values.put("fileName", history.GetFileName());
    	values.put("modifyTime", strNowTime);
    	values.put("image", history.GetImage());
    	// Matches on the old name so a rename works; every row sharing that name is changed,
    	// createTime is left alone, and the count of changed rows is returned.
    	return mSQLiteDatabase.update(TABLE_HISTORY, values, "fileName=?", new String[]{strOldFileName});	   	
	}
	
	public int DeleteHistory(String fileName)
	{	
		// Removes all rows with that exact name and returns how many were removed.
		return mSQLiteDatabase.delete(TABLE_HISTORY, "fileName=?", new String[]{fileName});
	}
	
	public  String getSysNowTime()
	{
		Date mDate = new Date();
		// Zero-padded fields ordered from largest unit to smallest make these strings sort in time
		// order as plain text.
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String strTime = format.format(mDate);	
		return strTime;
	}
	
	public int GetFileNameIndex()
	{	
		int nIndex = 0;
		// max(_id) gives the highest id in the table; 0 is returned when no row comes back.
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(MAXIDASFILEINDEX, null);	
		if(cursor!=null && cursor.moveToFirst())
		{
			nIndex = cursor.getInt(0);
		}
		if(cursor!=null)
			cursor.close();
		return nIndex;
	}
	
}
