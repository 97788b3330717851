/* Stand-in for Wanpu's (万普支付) com.wanpu.pay.PayResultListener: the payment's answer (resultCode 0 = paid). */
package com.wanpu.pay;

import android.content.Context;

public interface PayResultListener {
    void onPayFinish(Context context, String orderId, int resultCode, String resultString, int payType,
            float amount, String goodsName);
}
