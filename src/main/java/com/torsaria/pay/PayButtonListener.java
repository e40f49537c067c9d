/*
 * Click handler for one payment option button. It holds the option's payType and item list, and on
 * a click it starts payment through PayView.pay using the order details stored on the view. If the
 * view's orderId is empty, the order is treated as expired and a dialog offers to leave instead.
 */
package com.torsaria.pay;

import android.app.AlertDialog;
import android.view.View;

import java.util.List;

class PayButtonListener implements View.OnClickListener {
    
    final PayView view;
    /**
     * Fixed at construction; selects the branch taken in onClick.
     */
    int payType;
    List payItems;
    
    PayButtonListener(PayView payView, int payType, List payItems) {
        this.view = payView;
        this.payType = payType;
        this.payItems = payItems;
    }
    
    public void onClick(View clickedView) {
        if (PayTools.isNull(this.view.orderId)) {
            // Dialog text: "Notice" / "The order has timed out, please go back and retry". Its OK
            // button is handled by ExitDialogListener.
            new AlertDialog.Builder(this.view).setTitle("提示")
                    .setMessage("订单已超时，请返回重试")
                    .setPositiveButton("确定", new ExitDialogListener(this.view)).create()
                    .show();
            return;
        }
        // Cases 0 through 7 all make the same call and pass this.payType through unchanged. Any
        // other value does nothing.
        switch (this.payType) {
        case 0:
            this.view.pay(this.view, this.view.orderId, this.view.userId,
                    this.view.price, this.view.goodsName, this.view.details,
                    this.view.notifyUrl, PayView.payResultListener,
                    this.payType, this.payItems);
            break;
        case 1:
            this.view.pay(this.view, this.view.orderId, this.view.userId,
                    this.view.price, this.view.goodsName, this.view.details,
                    this.view.notifyUrl, PayView.payResultListener,
                    this.payType, this.payItems);
            break;
        case 2:
            this.view.pay(this.view, this.view.orderId, this.view.userId,
                    this.view.price, this.view.goodsName, this.view.details,
                    this.view.notifyUrl, PayView.payResultListener,
                    this.payType, this.payItems);
            break;
        case 3:
            this.view.pay(this.view, this.view.orderId, this.view.userId,
                    this.view.price, this.view.goodsName, this.view.details,
                    this.view.notifyUrl, PayView.payResultListener,
                    this.payType, this.payItems);
            break;
        case 4:
            this.view.pay(this.view, this.view.orderId, this.view.userId,
                    this.view.price, this.view.goodsName, this.view.details,
                    this.view.notifyUrl, PayView.payResultListener,
                    this.payType, this.payItems);
            break;
        case 5:
            this.view.pay(this.view, this.view.orderId, this.view.userId,
                    this.view.price, this.view.goodsName, this.view.details,
                    this.view.notifyUrl, PayView.payResultListener,
                    this.payType, this.payItems);
            break;
        case 6:
        case 7:
            this.view.pay(this.view, this.view.orderId, this.view.userId,
                    this.view.price, this.view.goodsName, this.view.details,
                    this.view.notifyUrl, PayView.payResultListener,
                    this.payType, this.payItems);
        }
    }
}
