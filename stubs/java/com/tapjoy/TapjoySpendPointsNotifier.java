/* Stand-in for com.tapjoy.TapjoySpendPointsNotifier: answers of TapjoyConnect.spendTapPoints. */
package com.tapjoy;

public interface TapjoySpendPointsNotifier {
    void getSpendPointsResponse(String currencyName, int pointTotal);

    void getSpendPointsResponseFailed(String error);
}
