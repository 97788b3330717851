/*
 * Reads and writes the installed_app table that ScoreDbHelper creates, where each row records an
 * installed ad app and its score state. Every method gets a database from the helper and closes it
 * before returning. insertApp maps AppInfo getters onto columns. The two queries select rows by
 * score_state 0 or intall_state 1, and updateScoreState sets score_state for every row with a
 * given package name.
 */
package cn.melvono.vip.feng.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.melvono.vip.feng.ad.AppInfo;
import cn.melvono.vip.feng.db.ScoreDbHelper;
import cn.melvono.vip.feng.ui.scorewall.adapter.ClickState;
import cn.melvono.vip.feng.utils.Logger;

public class AppScoreDao {

	private ScoreDbHelper helper = null;

	public AppScoreDao(Context context) {
		helper = new ScoreDbHelper(context);
	}

	/**
	 * 插入已安装应用的积分数据
	 * 
	 * @param app
	 * @return
	 */
	public long insertApp(AppInfo app) {
		Logger.debug("DevScore", "插入数据");
		ContentValues values = new ContentValues();
		SQLiteDatabase db = helper.getWritableDatabase();
		values.put("appname", app.getAppName());
		values.put("appid", app.getAppId());
		values.put("score", app.getScore());
		values.put("score_state", app.getScoreState());
		values.put("intall_state", app.getInstallState());
		// The packagename column receives app.getAppName(); the column is declared not null, so a
		// null value makes the insert fail.
		values.put("packagename", app.getAppName());
		values.put("sign_type", app.getSignType());
		values.put("sign_mark", app.getSignMark());
		values.put("sign_id", app.getSignId());
		values.put("sign_mess", app.getSignMess());
		// is_sign_app is taken from the static ClickState.position as it stands at insert time,
		// not from the AppInfo argument.
		values.put("is_sign_app", ClickState.position);
		// SQLiteDatabase.insert returns the new row id, or -1 if the row could not be inserted.
		long rowId = db.insert("installed_app", null, values);
		db.close();
		return rowId;
	}

	/**
	 * 
	 * 查已安装应用积分领取情况的信息
	 * 
	 */
	public Cursor queryUnscored() {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Selects rows whose score_state is 0, bound as the string "0".
		String sql = "select * from installed_app where score_state=?";
		String[] params = new String[] { "0" };
		Cursor cursor = db.rawQuery(sql, params);
		Log.d("tag", "数据库长度--" + cursor.getCount());
		Log.d("tag", "数据库列名称--" + cursor.getColumnName(0));
		Log.d("tag", "数据库列数--" + cursor.getColumnCount());
		// getColumnIndexOrThrow throws if _id is missing; the table schema always defines it.
		Log.d("tag", "数据库名称是第几列--" + cursor.getColumnIndexOrThrow("_id"));
		Log.d("tag", "数据库位置---|" + cursor.getPosition());
		db.close();
		return cursor;
	}

	public void updateScoreState(String packagename, int scorestate) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Bound arguments fill the placeholders in order: score_state first, then packagename.
		String sql = "Update installed_app " + "set score_state=?"
				+ " where packagename=?;";
		Logger.print("sql:" + sql);
		// -1 marks success here; the catch sets 0, and only -1 produces the success log.
		int result = -1;
		try {
			db.execSQL(sql, new Object[] { scorestate, packagename });
		} catch (SQLException e) {
			Log.i("err", "update failed");
			result = 0;
		}
		db.close();
		if (result == -1) {
			Logger.print("更新数据库成功");
		}
	}

	public Cursor queryInstalled() {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Selects rows whose intall_state is 1; the column name must match the spelling in
		// ScoreDbHelper.
		String sql = "select * from installed_app where intall_state=?";
		String[] params = new String[] { "1" };
		Cursor cursor = db.rawQuery(sql, params);
		Log.d("tag", "数据库长度--" + cursor.getCount());
		Log.d("tag", "数据库列名称--" + cursor.getColumnName(0));
		Log.d("tag", "数据库列数--" + cursor.getColumnCount());
		Log.d("tag", "数据库名称是第几列--" + cursor.getColumnIndexOrThrow("_id"));
		Log.d("tag", "数据库位置---|" + cursor.getPosition());
		db.close();
		return cursor;
	}

}
