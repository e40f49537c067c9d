/*
 * Forwards the device balance-check result to a new BalanceResultHandler bound to the pay view, so
 * both balance paths end in the same handler.
 */
package com.torsaria.pay;

import android.content.Context;

import com.torsaria.pay.recharge.CheckResultListener;

// 设备余额查询结果：与按用户名查询余额一样刷新余额钱包一栏
class CheckListener implements CheckResultListener {
    
    final PayView view;
    
    CheckListener(PayView payView) {
        this.view = payView;
    }
    
    /**
     * A new handler is built for each result, so no handler state carries over between checks.
     */
    public void onCheckResult(Context context, String balance) {
        new BalanceResultHandler(this.view).onResult(balance);
    }
}
