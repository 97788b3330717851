/*
 * Stand-in for LiMei's (immob) cn.immob.sdk.ImmobView, the view showing the offer wall of an ad unit.
 * Nothing real is shown: the ad arrives at once (onAdReceived, posted), display() marks it shown, and
 * close() stands for the user closing the wall (onDismissScreen).
 */
package cn.immob.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class ImmobView extends FrameLayout {
    private final String adUnitId;
    private LMAdListener listener;
    private boolean displayed;

    public ImmobView(Context context, String adUnitId) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setAdListener(LMAdListener listener) {
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ImmobView.this.listener != null) {
                    ImmobView.this.listener.onAdReceived(ImmobView.this);
                }
            }
        });
    }

    public void display() {
        displayed = true;
    }

    public void destroy() {
        listener = null;
        displayed = false;
    }

    public void close() {
        displayed = false;
        if (listener != null) {
            listener.onDismissScreen(this);
        }
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public boolean isDisplayed() {
        return displayed;
    }
}
