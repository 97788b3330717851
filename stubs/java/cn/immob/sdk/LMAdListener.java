/* Stand-in for LiMei's (immob) cn.immob.sdk.LMAdListener: events of an ImmobView. */
package cn.immob.sdk;

public interface LMAdListener {
    void onAdReceived(ImmobView view);

    void onFailedToReceiveAd(ImmobView view, int errorCode);

    void onDismissScreen(ImmobView view);
}
