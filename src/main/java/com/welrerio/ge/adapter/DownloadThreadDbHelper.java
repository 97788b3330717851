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
	final DwonloadAPKThreadDBAdapter adapter;
	
	/*------------------------------------------------------------------------*/
	/* SQLite SQL语句定义                                                     */
	/*------------------------------------------------------------------------*/
	private static final String DATABASE_CREATE = "create table "
			+ "thread_downlaod_info" + " ("
			+ "_id"
			+ " integer primary key autoincrement, "
			+ "news_id" + " text not null, "
			+ "data_type" + " text not null, "
			+ "position_one"	+ " integer default 0" 
			+ ","+"position_two" + " integer default 0" 
			+ ","+"position_threed" + " integer default 0" 
			+ ","+"position_four" + " integer default 0" 
			+ ","+"position_five" + " integer default 0"
			
			+ ","+"position_six" + " integer default 0" 
			+ ","+"position_seven" + " integer default 0" 
			+ ","+"position_eight" + " integer default 0" 
			+ ","+"position_nine" + " integer default 0"
			+ ","+"position_ten" + " integer default 0"
			
			+ ","+"load_finish" + " integer default 0"
			+ ","+ "operation_time" + " DataTime  );";

	/*------------------------------------------------------------------------*/
	/* 构造器与构造初始化                                                     */
	/*------------------------------------------------------------------------*/
	public DownloadThreadDbHelper(DwonloadAPKThreadDBAdapter adapter,Context context, String name,SQLiteDatabase.CursorFactory factory, int version) 
	{
		super(context, name, factory, version);
		this.adapter = adapter;
	}
	

	@Override
	public void onCreate(SQLiteDatabase sqlitedatabase) 
	{
		sqlitedatabase.execSQL(DATABASE_CREATE);
		adapter.logInfo("创建数据库表 " + "thread_downlaod_info");
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqlitedatabase, int oldversion, int newversion) 
	{
		sqlitedatabase.execSQL("DROP TABLE IF EXISTS "
				+ "thread_downlaod_info");
		adapter.logInfo("删除旧版数据库，重新创建 " + "thread_downlaod_info");
		onCreate(sqlitedatabase);
	}
}
