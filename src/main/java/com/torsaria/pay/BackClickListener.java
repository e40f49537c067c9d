/*
 * Closes the PayView it was built with when the back button is clicked.
 */
package com.torsaria.pay;

import android.view.View;

// 返回按钮：关闭支付界面
class BackClickListener implements View.OnClickListener {
    
    final PayView view;
    
    BackClickListener(PayView payView) {
        this.view = payView;
    }
    
    public void onClick(View v) {
        this.view.finish();
    }
}
