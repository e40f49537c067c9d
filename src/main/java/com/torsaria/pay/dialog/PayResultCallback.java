/*
 * Action run to close a payment result dialog. It cancels the PayDialog's dialog if it is showing,
 * then reports the outcome to the listener. A result code of exactly "1" reports status 0 with the
 * real amount. Any other code reports status 11 with amount 0 and then calls
 * PayFailureHandler.handleFailure, whether or not a listener exists. The value 3 is passed in both
 * cases.
 */
package com.torsaria.pay.dialog;

import android.content.Context;

import com.torsaria.pay.PayResultListener;

class PayResultCallback implements Action {
    PayResultCallback(PayDialog paramPayDialog, String paramString1, PayResultListener paramPayResultListener, Context paramContext, String paramString2, String paramString3, float paramFloat, String paramString4) {
        this.owner = paramPayDialog;
        this.resultCode = paramString1;
        this.listener = paramPayResultListener;
        this.context = paramContext;
        this.orderId = paramString2;
        this.orderNumber = paramString3;
        this.amount = paramFloat;
        this.description = paramString4;
    }

    final PayDialog owner;

    final String resultCode;
    final PayResultListener listener;
    final Context context;
    final String orderId;
    final String orderNumber;
    final float amount;
    final String description;
    public void onAction() {
        if ((this.owner.dialog != null) && (this.owner.dialog.isShowing())) {
            this.owner.dialog.cancel();
        }
        // Calling equals on the literal makes a null resultCode fall into the failure branch
        // instead of throwing.
        if ("1".equals(this.resultCode)) {
            if (this.listener != null) {
                this.listener.onPayFinish(this.context, this.orderId, 0, this.orderNumber, 3, this.amount, this.description);
            }
        }else {
            if (this.listener != null) {
                this.listener.onPayFinish(this.context, this.orderId, 11, this.orderNumber, 3, 0.0F, this.description);
            }
            PayFailureHandler.getInstance(this.context).handleFailure(this.context);
        }
    }
}
