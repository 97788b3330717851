/* Stand-in for YouMi's (有米) net.youmi.android.offers.OffersManager: the offer wall; showing it opens nothing real, it is counted. */
package net.youmi.android.offers;

import android.content.Context;

public class OffersManager {
    private static OffersManager instance;

    public boolean launched;
    public int offersWallShown;

    public static synchronized OffersManager getInstance(Context context) {
        if (instance == null) {
            instance = new OffersManager();
        }
        return instance;
    }

    public void onAppLaunch() {
        launched = true;
    }

    public void showOffersWall() {
        offersWallShown++;
    }
}
