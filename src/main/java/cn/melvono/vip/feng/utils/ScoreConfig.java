/*
 * Stores the user's score, its unit name and a conversion factor in the "spname" preferences. The
 * singleton holds no state, so each call reads or writes through the context passed in. The score
 * methods are synchronized on the singleton, so the read and write inside addScore or minusScore
 * cannot interleave with another score call.
 */
package cn.melvono.vip.feng.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 积分管理：积分、积分单位、兑换比例，保存在 SharedPreferences 中
 */
public class ScoreConfig {

	private static final String PREFS = "spname";
	private static final String KEY_SCORE = "devScore";
	private static final String KEY_UNIT = "devScoreUnit";
	private static final String KEY_PARAM = "devScoreParam";

	private static ScoreConfig instance = null;

	private ScoreConfig() {
	}

	/**
	 * synchronized so two first callers cannot create two instances; the context argument is not
	 * used.
	 */
	public static synchronized ScoreConfig getInstance(Context context) {
		if (instance == null) {
			instance = new ScoreConfig();
		}
		return instance;
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public synchronized int getScore(Context context) {
		return prefs(context).getInt(KEY_SCORE, 0);
	}

	public synchronized void setScore(Context context, int score) {
		prefs(context).edit().putInt(KEY_SCORE, score).commit();
	}

	/**
	 * Always returns true; a negative amount is simply added, without the check that minusScore
	 * makes.
	 */
	public synchronized boolean addScore(Context context, int score) {
		setScore(context, getScore(context) + score);
		return true;
	}

	/** 减分，积分不足时返回 false */
	public synchronized boolean minusScore(Context context, int score) {
		int current = getScore(context);
		// For example, with a current score of 30, taking 50 returns false and changes nothing;
		// with a current score of 50, taking 30 leaves 20.
		if (current < score) {
			return false;
		}
		setScore(context, current - score);
		return true;
	}

	public int getDefaultScore() {
		return GlobalConfig.defaultScore;
	}

	public void setScoreUnit(Context context, String unit) {
		prefs(context).edit().putString(KEY_UNIT, unit).commit();
	}

	public String getScoreUnit(Context context) {
		// An unset unit reads as 积分; getScoreName and getCurrencyName return this same value.
		return prefs(context).getString(KEY_UNIT, "积分");
	}

	public String getScoreName(Context context) {
		return getScoreUnit(context);
	}

	public String getCurrencyName(Context context) {
		return getScoreUnit(context);
	}

	/** 积分单位兑换比例 */
	public void setScoreParam(Context context, float param) {
		prefs(context).edit().putFloat(KEY_PARAM, param).commit();
	}

	public float getScoreParam(Context context) {
		// Reads as 1.0 when never set; getScoreRate returns this same value.
		return prefs(context).getFloat(KEY_PARAM, 1.0f);
	}

	/** 服务器积分换算成本地积分的比例 */
	public float getScoreRate(Context context) {
		return getScoreParam(context);
	}
}
