package com.torsaria.pay;

import android.content.Context;

import com.torsaria.pay.recharge.CheckResultListener;

// 设备余额查询结果：刷新余额钱包一栏
class CheckListener implements CheckResultListener {
    
    final PayView view;
    
    CheckListener(PayView payView) {
        this.view = payView;
    }
    
    public void onCheckResult(Context context, String balance) {
        if (PayTools.isNull(balance))
            return;
        try {
            PayConnect.PAY_BALANCE = Float.parseFloat(balance);
        } catch (Exception e) {
            e.printStackTrace();
        }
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
