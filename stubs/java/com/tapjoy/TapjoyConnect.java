/*
 * Stand-in for Tapjoy's com.tapjoy.TapjoyConnect, the offer wall SDK: the points balance starts at 0 (kept like
 * the server does); when the app resumes, points earned since the last check go to the earned-points notifier;
 * spendTapPoints takes points off and answers what is left. Showing the offer wall opens nothing real: it is
 * counted and the view notifier hears it open. awardTapPoints is the test's own call standing for points
 * earned on the wall.
 */
package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

public class TapjoyConnect {
    public static final String CURRENCY = "points";
    public static final int OFFER_WALL = 0;

    private static TapjoyConnect instance;

    private int tapPoints;
    private int lastKnownPoints;
    private TapjoyEarnedPointsNotifier earnedNotifier;
    private TapjoyViewNotifier viewNotifier;
    public int offersShown;

    public static synchronized void requestTapjoyConnect(Context context, String appId, String secretKey,
            Hashtable<String, String> flags) {
        if (instance == null) {
            instance = new TapjoyConnect();
        }
    }

    public static synchronized TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    public synchronized void awardTapPoints(int amount) {
        tapPoints += amount;
    }

    public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
        earnedNotifier = notifier;
    }

    public void setTapjoyViewNotifier(TapjoyViewNotifier notifier) {
        viewNotifier = notifier;
    }

    public void enableDisplayAdAutoRefresh(boolean enable) {
    }

    public void appPause() {
    }

    public void appResume() {
        int earned;
        synchronized (this) {
            earned = tapPoints - lastKnownPoints;
            lastKnownPoints = tapPoints;
        }
        if (earned > 0 && earnedNotifier != null) {
            earnedNotifier.earnedTapPoints(earned);
        }
    }

    public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
        int left;
        synchronized (this) {
            if (amount > tapPoints) {
                left = -1;
            } else {
                tapPoints -= amount;
                lastKnownPoints = tapPoints;
                left = tapPoints;
            }
        }
        if (left < 0) {
            notifier.getSpendPointsResponseFailed("not enough points");
        } else {
            notifier.getSpendPointsResponse(CURRENCY, left);
        }
    }

    public void showOffers() {
        offersShown++;
        if (viewNotifier != null) {
            viewNotifier.viewWillOpen(OFFER_WALL);
            viewNotifier.viewDidOpen(OFFER_WALL);
        }
    }
}
