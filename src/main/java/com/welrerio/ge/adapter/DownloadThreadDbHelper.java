/*
 * Creates and rebuilds the single SQLite table that holds resumable download progress. Each row is
 * keyed by a news id and a data type, and carries ten integer position columns and a finish
 * column, all defaulting to 0, plus an operation time column. The adapter's open() constructs the
 * helper and passes itself, so schema events are logged through adapter.logInfo. The Android
 * framework calls onCreate or onUpgrade the first time a database handle is requested.
 */
package com.welrerio.ge.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库创建与升级
 * 
 */
class DownloadThreadDbHelper extends SQLiteOpenHelper 
{
	/**
	 * Used only for logging; the table and column names come from the adapter's static constants.
	 */
	final DwonloadAPKThreadDBAdapter adapter;
	
	/*------------------------------------------------------------------------*/
	/* SQLite SQL语句定义                                                     */
	/*------------------------------------------------------------------------*/
	private static final String DATABASE_CREATE = "create table "
			+ DwonloadAPKThreadDBAdapter.DB_TABLE + " ("
			+ DwonloadAPKThreadDBAdapter.KEY_ID
			+ " integer primary key autoincrement, "
			+ DwonloadAPKThreadDBAdapter.KEY_NEWSID + " text not null, "
			+ DwonloadAPKThreadDBAdapter.KEY_DATA_TYPE + " text not null, "
			+ DwonloadAPKThreadDBAdapter.KEY_POSITION_ONE	+ " integer default 0" 
			+ ","+DwonloadAPKThreadDBAdapter.KEY_POSITION_TWO + " integer default 0" 
			+ ","+DwonloadAPKThreadDBAdapter.KEY_POSITION_THREED + " integer default 0" 
			+ ","+DwonloadAPKThreadDBAdapter.KEY_POSITION_FOUR + " integer default 0" 
			+ ","+DwonloadAPKThreadDBAdapter.KEY_POSITION_FIVE + " integer default 0"
			
			+ ","+DwonloadAPKThreadDBAdapter.KEY_POSITION_SIX + " integer default 0" 
			+ ","+DwonloadAPKThreadDBAdapter.KEY_POSITION_SEVEN + " integer default 0" 
			+ ","+DwonloadAPKThreadDBAdapter.KEY_POSITION_EIGHT + " integer default 0" 
			+ ","+DwonloadAPKThreadDBAdapter.KEY_POSITION_NINE + " integer default 0"
			+ ","+DwonloadAPKThreadDBAdapter.KEY_POSITION_TEN + " integer default 0"
			
			+ ","+DwonloadAPKThreadDBAdapter.KEY_FINISH + " integer default 0"
			+ ","+ DwonloadAPKThreadDBAdapter.KEY_DATE + " DataTime  );";

	/*------------------------------------------------------------------------*/
	/* 构造器与构造初始化                                                     */
	/*------------------------------------------------------------------------*/
	public DownloadThreadDbHelper(DwonloadAPKThreadDBAdapter adapter,Context context, String name,SQLiteDatabase.CursorFactory factory, int version) 
	{
		// Opening is lazy: no file is created or upgraded until getWritableDatabase or
		// getReadableDatabase is called.
		super(context, name, factory, version);
		this.adapter = adapter;
	}
	

	@Override
	public void onCreate(SQLiteDatabase sqlitedatabase) 
	{
		sqlitedatabase.execSQL(DATABASE_CREATE);
		adapter.logInfo("创建数据库表 " + DwonloadAPKThreadDBAdapter.DB_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqlitedatabase, int oldversion, int newversion) 
	{
		// On a version increase the table is dropped rather than migrated, so every saved thread
		// position and finish flag is lost and downloads restart from 0.
		sqlitedatabase.execSQL("DROP TABLE IF EXISTS "
				+ DwonloadAPKThreadDBAdapter.DB_TABLE);
		adapter.logInfo("删除旧版数据库，重新创建 " + DwonloadAPKThreadDBAdapter.DB_TABLE);
		onCreate(sqlitedatabase);
	}
}
