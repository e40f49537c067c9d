/*
 * Callback the app implements; PayView calls it with resultCode 0 on success and -1 on failure or
 * cancel.
 */
package com.torsaria.pay;

import android.content.Context;

/**
 * 支付结果回调：应用实现它，SDK 在每次支付结束时调用。
 */
public interface PayResultListener {
    void onPayFinish(Context payViewContext, String orderId, int resultCode, String resultString, int payType, float amount, String goodsName);
}
