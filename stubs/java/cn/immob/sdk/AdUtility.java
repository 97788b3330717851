/*
 * Stand-in for LiMei's (immob) cn.immob.sdk.AdUtility: the offer wall's points balance per ad unit, starting
 * at 0. A query reports it to the listener (type 1); a spend takes points off and answers (type 2).
 * addScore is the test's own call standing for points earned on the wall.
 */
package cn.immob.sdk;

import android.content.Context;

import cn.immob.sdk.listener.AdUtilityListener;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class AdUtility {
    public static final int TYPE_QUERY = 1;
    public static final int TYPE_REDUCE = 2;

    private static final Map<String, Integer> scores = new HashMap<String, Integer>();

    public static synchronized void addScore(String adUnitId, int score) {
        scores.put(adUnitId, balance(adUnitId) + score);
    }

    public static synchronized int balance(String adUnitId) {
        Integer score = scores.get(adUnitId);
        return score == null ? 0 : score;
    }

    public static void getScore(String adUnitId, Context context, AdUtilityListener listener,
            Hashtable<String, String> userInfo) {
        listener.onReceiveScore(TYPE_QUERY, balance(adUnitId));
    }

    public static void reducScore(String adUnitId, Context context, AdUtilityListener listener, int score,
            AdUtilityListener reduceListener) {
        int left;
        synchronized (AdUtility.class) {
            if (score > balance(adUnitId)) {
                if (reduceListener != null) {
                    reduceListener.onReceiveScoreFailed(TYPE_REDUCE, -1);
                }
                return;
            }
            left = balance(adUnitId) - score;
            scores.put(adUnitId, left);
        }
        if (reduceListener != null) {
            reduceListener.onReceiveScore(TYPE_REDUCE, left);
        }
    }
}
