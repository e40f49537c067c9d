/*
 * Reports a failed Tenpay payment with the message 未安装财付通 when the install prompt is cancelled,
 * using the payment's context, order number, amount and product name.
 */
package com.torsaria.pay;

import android.content.DialogInterface;

// 未安装财付通且用户取消安装时，通知支付失败（startPay / startPayWithExtra）
class TenpayInstallListener implements DialogInterface.OnCancelListener {
	private final TenpayPayment payment;

	TenpayInstallListener(TenpayPayment payment) {
		this.payment = payment;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (payment.listener != null) {
			payment.listener.onPayFinish(payment.context, payment.orderNo, -1, "未安装财付通", 4, payment.amount, payment.productName);
		}
		// Both callbacks fire when both are set, because each is null-checked on its own; the pay
		// listener gets channel 4 and the recharge callback gets 5.
		if (payment.payCallback != null)
			payment.payCallback.onRechargeResult(payment.context, -1, "未安装财付通", "0", "0", payment.orderNo, 5);
	}
}
