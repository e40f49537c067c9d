package com.torsaria.pay;

import android.content.DialogInterface;

// "订单已超时"提示框的确定：关闭支付界面
class OkClickListener implements DialogInterface.OnClickListener {
    
    final PayButtonListener listener;
    
    OkClickListener(PayButtonListener listener) {
        this.listener = listener;
    }
    
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.listener.view.finish();
    }
}
