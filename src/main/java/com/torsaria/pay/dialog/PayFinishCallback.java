/*
 * Action that runs when the dialog built by PayDialog2 finishes. It cancels that dialog if it is
 * showing, then reports the outcome to the PayResultListener, if there is one.
 */
package com.torsaria.pay.dialog;

import android.content.Context;

import com.torsaria.pay.PayResultListener;

class PayFinishCallback implements Action {
	final String resultCode;
	final PayResultListener listener;
	final Context context;
	final String orderNo;
	final String productName;
	final float amount;
	final String remark;
	final PayDialog2 owner;

	PayFinishCallback(PayDialog2 source, String resultCode, PayResultListener listener, Context context, String orderNo,
			String productName, float amount, String remark) {
		this.owner = source;
		this.resultCode = resultCode;
		this.listener = listener;
		this.context = context;
		this.orderNo = orderNo;
		this.productName = productName;
		this.amount = amount;
		this.remark = remark;
	}

	@Override
	public void onAction() {
		if (owner.dialog != null && owner.dialog.isShowing()) {
			owner.dialog.cancel();
		}
		// Result "1" is reported as code 0 with the full amount. Any other value is parsed as the
		// code and sent with amount 0, so "7" gives 7 and 0, while a null or non-numeric value
		// throws NumberFormatException.
		if (("1").equals(resultCode)) {
			if (listener != null) {
				listener.onPayFinish(context, orderNo, 0, productName, 3,
						amount, remark);
			}
		} else {
			if (listener != null) {
				listener.onPayFinish(context, orderNo,
						Integer.parseInt(resultCode), productName, 3, 0,
						remark);
			}
		}
	}
}
