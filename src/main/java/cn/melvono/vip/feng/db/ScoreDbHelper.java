/*
 * Opens devScore_db through SQLiteOpenHelper and defines the single installed_app table used by
 * AppScoreDao.
 */
package cn.melvono.vip.feng.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ScoreDbHelper extends SQLiteOpenHelper {

	/**
	 * Raising this value makes onUpgrade run on existing installs, which drops the table and loses
	 * all stored rows.
	 */
	public static int DB_VERSION = 8;
	public static String DB_NAME = "devScore_db";

	public ScoreDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is an autoincrement key, and packagename is not null, so inserts without a package
		// name fail.
		String sql = "create table if not exists installed_app("
				+ "_id integer primary key autoincrement,appid text,appname text, "
				+ "score_state integer, score text, intall_state integer, packagename text not null,"
				+ "sign_type integer,sign_id text,sign_mark integer,sign_mess text,"
				+ "is_sign_app integer"
				+ ");";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change recreates the table empty instead of migrating rows.
		db.execSQL("DROP TABLE IF EXISTS installed_app");
		onCreate(db);
	}
}
