/* Stand-in for com.tapjoy.TapjoyEarnedPointsNotifier: told of points earned since the last check. */
package com.tapjoy;

public interface TapjoyEarnedPointsNotifier {
    void earnedTapPoints(int amount);
}
