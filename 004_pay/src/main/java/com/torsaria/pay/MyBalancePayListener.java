package com.torsaria.pay;

import android.content.Context;

import com.torsaria.pay.recharge.BalanceCallback;

// 余额钱包充值结果：成功时更新余额
class MyBalancePayListener implements BalanceCallback {
    
    final PayView view;
    
    MyBalancePayListener(PayView payView) {
        this.view = payView;
    }
    
    public void onRechargeResult(Context context, int code, String message,
            String money, String allMoney, String orderId, int channel) {
        if (code != 0 || PayTools.isNull(allMoney))
            return;
        try {
            PayConnect.PAY_BALANCE = Float.parseFloat(allMoney);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (PayView.payLayout == null)
            return;
        if (PayConnect.PAY_BALANCE == 0.0F) {
            PayView.payLayout.setVisibility(8);
        } else {
            PayView.payLayout.setVisibility(0);
            if (PayView.titleView != null) {
                PayView.titleView.setText("￥"
                        + PayTools.getDecFormat(PayConnect.PAY_BALANCE) + "）");
                this.view.adapter.notifyDataSetChanged();
            }
        }
    }
}
