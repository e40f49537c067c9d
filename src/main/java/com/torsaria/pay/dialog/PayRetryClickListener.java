/*
 * Click handler that moves from the pay dialog to the registration panel. It holds the order data
 * given at construction. On click it closes the owning PayDialog's dialog if that dialog is
 * showing, then passes the same data to RegisterPanel.show.
 */
package com.torsaria.pay.dialog;

import android.content.Context;
import android.view.View;

import com.torsaria.pay.PayResultListener;

class PayRetryClickListener implements View.OnClickListener {
    final Context context;
    final String partnerId;
    final String orderId;
    final String description;
    final float amount;
    final String token;
    final PayResultListener resultListener;
    final PayCallback payHelper;
    final PayCallback2 callback;
    final PayDialog owner;

    PayRetryClickListener(PayDialog dialog, Context context, String partnerId, String orderId, String description,
            float amount, String entryId, PayResultListener resultListener, PayCallback payCallback,
            PayCallback2 callback) {
        this.owner = dialog;
        this.context = context;
        this.partnerId = partnerId;
        this.orderId = orderId;
        this.description = description;
        this.amount = amount;
        // entryId is stored as token and passed on in the position after amount.
        this.token = entryId;
        this.resultListener = resultListener;
        this.payHelper = payCallback;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        // The null and isShowing checks turn closing into a no-op when the dialog was never
        // created or is already gone; cancel() also runs any cancel listener set on it.
        if (this.owner.dialog != null && this.owner.dialog.isShowing()) {
            this.owner.dialog.cancel();
        }
        // "5" is passed as a fixed argument between description and amount; all other values are
        // forwarded unchanged.
        new RegisterPanel().show(this.context, this.partnerId, this.orderId, this.description, "5", this.amount,
                this.token, this.resultListener, this.payHelper, this.callback);
    }
}
