/*
 * Declares the single method through which a balance-wallet recharge outcome is delivered to the
 * caller.
 */
package com.torsaria.pay.recharge;

import android.content.Context;

/** 余额钱包充值结果：code 0 成功，其余失败；money 本次充值金额，allMoney 充值后余额，channel 充值方式 */
public interface BalanceCallback {
	void onRechargeResult(Context context, int code, String message, String money, String allMoney, String orderId, int channel);
}
