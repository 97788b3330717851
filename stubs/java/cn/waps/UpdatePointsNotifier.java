/* Stand-in for WAPS (万普) cn.waps.UpdatePointsNotifier: answers of AppConnect's points calls. */
package cn.waps;

public interface UpdatePointsNotifier {
    void getUpdatePoints(String currencyName, int pointTotal);

    void getUpdatePointsFailed(String error);
}
