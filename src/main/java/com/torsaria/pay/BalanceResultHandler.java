/*
 * Takes a balance string, stores it in the global PayConnect.PAY_BALANCE, and shows or hides the
 * static pay layout to match. When a balance is shown it also refreshes the title and the list
 * adapter.
 */
package com.torsaria.pay;

import android.view.View;

import com.torsaria.pay.dialog.ResultCallback;

class BalanceResultHandler implements ResultCallback {
    
    final PayView view;
    
    BalanceResultHandler(PayView payView) {
        this.view = payView;
    }
    
    public void onResult(String balance) {
        if (PayTools.isNull(balance))
            return;
        try {
            // If parsing fails, the previous PAY_BALANCE is kept and still drives the visibility
            // below.
            PayConnect.PAY_BALANCE = Float.parseFloat(balance);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (PayConnect.PAY_BALANCE == 0.0F) {
            PayView.payLayout.setVisibility(View.GONE);
        } else {
            PayView.payLayout.setVisibility(View.VISIBLE);
            if (PayView.titleView != null) {
                PayView.titleView.setText("￥"
                        + PayTools.getDecFormat(PayConnect.PAY_BALANCE) + "）");
                this.view.adapter.notifyDataSetChanged();
            }
        }
    }
}
