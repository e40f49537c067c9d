/*
 * Builds one PayFinishCallback from the constructor arguments and runs its onAction on each click,
 * so the button shares the back key's dismissal and reporting path.
 */
package com.torsaria.pay.dialog;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.torsaria.pay.PayResultListener;

/**
 * 充值成功界面的确定按钮：关闭对话框并回调支付结果（与返回键 PayFinishCallback 相同）
 */
class RechargeConfirmClickListener implements OnClickListener {
	final PayFinishCallback result;

	RechargeConfirmClickListener(PayDialog2 owner, String resultCode, PayResultListener listener, Context context,
			String orderNo, String productName, float amount, String remark) {
		this.result = new PayFinishCallback(owner, resultCode, listener, context, orderNo, productName, amount, remark);
	}

	@Override
	public void onClick(View v) {
		result.onAction();
	}
}
