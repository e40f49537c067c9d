/*
 * Receives the broadcast sent when the bank-card plugin finishes and starts a result query for the
 * order it was created for. The first constructor serves PayConnect purchases and the second
 * serves BalanceConnect top-ups; exactly one of connect and balanceConnect is set, and it decides
 * which query runs.
 */
package com.torsaria.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torsaria.pay.recharge.BalanceCallback;

// 银行卡（易联插件）支付结束的广播：注销自己，再向服务器查询支付结果
class BankPayReceiver extends BroadcastReceiver {
	PayConnect connect;
	BalanceConnect balanceConnect;
	String orderId;
	PayResultListener listener;
	BalanceCallback callback;
	float amount;
	String goodsName;
	String goodsDesc;
	String userId;
	String payUuid;
	Context payContext;

	BankPayReceiver(PayConnect connect, String orderId, PayResultListener listener, float amount, String goodsName,
			String goodsDesc, String userId, Context payContext) {
		this.connect = connect;
		this.orderId = orderId;
		this.listener = listener;
		this.amount = amount;
		this.goodsName = goodsName;
		this.goodsDesc = goodsDesc;
		this.userId = userId;
		this.payContext = payContext;
	}

	BankPayReceiver(BalanceConnect connect, String orderId, BalanceCallback callback, float amount, String goodsName,
			String goodsDesc, String userId, String payExtra, String payUuid) {
		this.balanceConnect = connect;
		this.orderId = orderId;
		this.callback = callback;
		this.amount = amount;
		this.goodsName = goodsName;
		this.goodsDesc = goodsDesc;
		this.userId = userId;
		this.payUuid = payUuid;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Unregistering first makes each registration handle only one broadcast.
		context.unregisterReceiver(this);
		// The PayConnect path queries with payContext, the context saved at construction, rather
		// than the broadcast's context.
		if (connect != null) {
			// 1 = 银行卡支付
			connect.getPayResult(payContext, amount, userId, orderId, goodsName, goodsDesc, "1", null, listener);
		} else if (balanceConnect != null) {
			new OrderQueryTask(balanceConnect, context, callback, payUuid, orderId).execute();
		}
	}
}
