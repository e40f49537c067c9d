/*
 * Dismisses the notice dialog and then finishes the PayView, so pressing OK on these notices
 * closes the whole payment screen.
 */
package com.torsaria.pay;

import android.content.DialogInterface;

// "支付功能暂停"与"订单已超时"提示框的确定：关闭支付界面
class ExitDialogListener implements DialogInterface.OnClickListener {
    
    final PayView view;
    
    ExitDialogListener(PayView payView) {
        this.view = payView;
    }
    
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.view.finish();
    }
}
