/*
 * Stand-in for WAPS (万普) cn.waps.AppConnect, the offer wall SDK: the points balance starts at 0 (kept like the
 * server does, across connections); getPoints reports it, spendPoints takes points off and reports what is
 * left. Showing a wall opens nothing real, it is only counted. awardPoints is the test's own call standing for
 * points earned on the wall.
 */
package cn.waps;

import android.content.Context;

public class AppConnect {
    public static final String CURRENCY = "积分";

    private static AppConnect instance;
    private static int points;

    public int offersShown;
    public int tuanOffersShown;

    public static synchronized AppConnect getInstance(String appId, String appSecret, Context context) {
        if (instance == null) {
            instance = new AppConnect();
        }
        return instance;
    }

    public static synchronized AppConnect getInstance(Context context) {
        return getInstance(null, null, context);
    }

    public static synchronized void awardPoints(int amount) {
        points += amount;
    }

    public void close() {
        synchronized (AppConnect.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    public void getPoints(UpdatePointsNotifier notifier) {
        notifier.getUpdatePoints(CURRENCY, points);
    }

    public void spendPoints(int amount, UpdatePointsNotifier notifier) {
        synchronized (AppConnect.class) {
            if (amount > points) {
                notifier.getUpdatePointsFailed("not enough points");
                return;
            }
            points -= amount;
        }
        notifier.getUpdatePoints(CURRENCY, points);
    }

    public void showOffers(Context context) {
        offersShown++;
    }

    public void showTuanOffers(Context context) {
        tuanOffersShown++;
    }
}
