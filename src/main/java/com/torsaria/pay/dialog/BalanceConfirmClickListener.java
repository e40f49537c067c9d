/*
 * Builds one PayResultCallback from the same order arguments and runs its onAction on each click,
 * so this button and the back key share the same dismissal and reporting path.
 */
package com.torsaria.pay.dialog;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.torsaria.pay.PayResultListener;

/**
 * 余额界面的确定按钮：关闭对话框并回调支付结果（与返回键 PayResultCallback 相同）
 */
class BalanceConfirmClickListener implements OnClickListener {
	final PayResultCallback result;

	BalanceConfirmClickListener(PayDialog owner, String partnerOrder, PayResultListener listener, Context context,
			String partnerId, String description, float price, String priceId, String appName) {
		this.result = new PayResultCallback(owner, partnerOrder, listener, context, partnerId, description, price, priceId);
	}

	@Override
	public void onClick(View v) {
		result.onAction();
	}
}
