/*
 * Click handler for the register button of the payment result view. It keeps the data PayDialog2
 * passed in, cancels that dialog if it is showing, and opens a RegisterPanel with the same data
 * and the fixed value "5".
 */
package com.torsaria.pay.dialog;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.torsaria.pay.PayResultListener;

class RegisterClickListener implements OnClickListener {
	final Context context;
	final String orderNo;
	final String productName;
	final String payType;
	final float amount;
	final String remark;
	final PayResultListener listener;
	final PayCallback paymentInfo;
	final PayCallback2 payConfig;
	final PayDialog2 owner;

	RegisterClickListener(PayDialog2 source, Context context, String orderNo,
			String productName, String payType, float amount, String remark,
			PayResultListener listener, PayCallback paymentInfo,
			PayCallback2 payConfig) {
		this.owner = source;
		this.context = context;
		this.orderNo = orderNo;
		this.productName = productName;
		this.payType = payType;
		this.amount = amount;
		this.remark = remark;
		this.listener = listener;
		this.paymentInfo = paymentInfo;
		this.payConfig = payConfig;
	}

	@Override
	public void onClick(View v) {
		// The null check covers a click that arrives before show has stored the Dialog, and
		// canceling first leaves only the register panel on screen.
		if (owner.dialog != null && owner.dialog.isShowing()) {
			owner.dialog.cancel();
		}
		RegisterPanel rp = new RegisterPanel();
		rp.show(context, orderNo, productName, payType, "5", amount,
				remark, listener, paymentInfo, payConfig);
	}
}
