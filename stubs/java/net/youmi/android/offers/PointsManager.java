/*
 * Stand-in for YouMi's (有米) net.youmi.android.offers.PointsManager: the offer wall's points balance, starting
 * at 0 (kept like the server does). queryPoints reports it, spendPoints takes points off (false when there are
 * not enough). awardPoints is the test's own call standing for points earned on the wall: registered
 * notifies hear the new balance.
 */
package net.youmi.android.offers;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PointsManager {
    private static PointsManager instance;

    private int points;
    private final List<PointsChangeNotify> notifies = new ArrayList<PointsChangeNotify>();

    public static synchronized PointsManager getInstance(Context context) {
        if (instance == null) {
            instance = new PointsManager();
        }
        return instance;
    }

    public synchronized int queryPoints() {
        return points;
    }

    public synchronized boolean spendPoints(int amount) {
        if (amount > points) {
            return false;
        }
        points -= amount;
        return true;
    }

    public boolean awardPoints(int amount) {
        int total;
        List<PointsChangeNotify> listeners;
        synchronized (this) {
            points += amount;
            total = points;
            listeners = new ArrayList<PointsChangeNotify>(notifies);
        }
        for (PointsChangeNotify notify : listeners) {
            notify.onPointBalanceChange(total);
        }
        return true;
    }

    public synchronized void registerNotify(PointsChangeNotify notify) {
        if (!notifies.contains(notify)) {
            notifies.add(notify);
        }
    }

    public synchronized void unRegisterNotify(PointsChangeNotify notify) {
        notifies.remove(notify);
    }
}
