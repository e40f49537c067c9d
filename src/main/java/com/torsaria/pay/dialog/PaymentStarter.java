/*
 * RechargeFragment.payConfig receives the outcome of wapsPay through this interface.
 */
package com.torsaria.pay.dialog;

import android.content.Context;

/** 余额钱包支付的结果：code 1 成功，11 失败 */
public interface PaymentStarter {
	void onRechargeResult(Context context, String orderId, int code, String dealSeq, int payType, float amount, String extra);
}
