/*
 * Stand-in for Wanpu's (万普支付) com.wanpu.pay.PayConnect, the payment SDK. pay() answers at once through
 * PayResultListener.onPayFinish: unpaid (result code -1, no money) unless a test's own call setPaid(true)
 * made it answer paid (result code 0, the price as money). closePayView and confirm are recorded.
 */
package com.wanpu.pay;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PayConnect {
    public static final int PAY_TYPE = 1;

    private static PayConnect instance;

    private boolean paid;
    public int payViewsClosed;
    public final List<String> confirmedOrders = new ArrayList<String>();

    public static synchronized PayConnect getInstance(String appId, String appSecret, Context context) {
        if (instance == null) {
            instance = new PayConnect();
        }
        return instance;
    }

    public static synchronized PayConnect getInstance(Context context) {
        return getInstance(null, null, context);
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void close() {
        synchronized (PayConnect.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    public String getDeviceId(Context context) {
        return "000000000000000";
    }

    public void pay(Context context, String orderId, String userId, float price, String goodsName,
            String goodsDesc, String notifyUrl, PayResultListener listener) {
        if (paid) {
            listener.onPayFinish(context, orderId, 0, "支付成功", PAY_TYPE, price, goodsName);
        } else {
            listener.onPayFinish(context, orderId, -1, "支付未完成", PAY_TYPE, 0f, goodsName);
        }
    }

    public void closePayView(Context context) {
        payViewsClosed++;
    }

    public void confirm(String orderId, int payType) {
        confirmedOrders.add(orderId);
    }
}
