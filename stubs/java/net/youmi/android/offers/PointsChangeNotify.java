/* Stand-in for YouMi's (有米) net.youmi.android.offers.PointsChangeNotify: told the new points balance. */
package net.youmi.android.offers;

public interface PointsChangeNotify {
    void onPointBalanceChange(int pointTotal);
}
