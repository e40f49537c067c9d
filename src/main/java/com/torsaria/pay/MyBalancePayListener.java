/*
 * Relays every balance-wallet payment result, unchanged, to the listener the app registered
 * through PayView.setPayResultListener, which must be set before a payment finishes.
 */
package com.torsaria.pay;

import android.content.Context;

// 余额钱包支付结果：转给应用的支付结果监听
class MyBalancePayListener implements PayResultListener {
    
    MyBalancePayListener(PayView payView) {
    }
    
    public void onPayFinish(Context context, String orderId, int resultCode,
            String resultString, int payType, float amount, String goodsName) {
        // The static listener is looked up at call time, so the listener that is current when the
        // payment ends receives the result.
        PayView.getPayResultListener().onPayFinish(context, orderId, resultCode,
                resultString, payType, amount, goodsName);
    }
}
