/* Stand-in for LiMei's (immob) cn.immob.sdk.listener.AdUtilityListener: answers of AdUtility's score calls. */
package cn.immob.sdk.listener;

public interface AdUtilityListener {
    /** type 1: score query answer (score = balance); type 2: score spent (score = balance left). */
    void onReceiveScore(int type, int score);

    void onReceiveScoreFailed(int type, int code);
}
