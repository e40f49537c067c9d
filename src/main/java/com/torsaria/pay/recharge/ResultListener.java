/*
 * Only code 0 counts as success: allMoney becomes the balance for both RechargeFragment and
 * PayConnect, and the success dialog shows that balance. Any other code shows message, or a
 * default text when message is empty.
 */
package com.torsaria.pay.recharge;

import android.content.Context;

import com.torsaria.pay.PayConnect;
import com.torsaria.pay.PayTools;

/**
 * 余额钱包充值结果：成功时显示充值后的余额，失败时显示返回的信息
 */
class ResultListener implements BalanceCallback {
	final RechargeFragment fragment;

	ResultListener(RechargeFragment rechargeFragment) {
		this.fragment = rechargeFragment;
	}

	public void onRechargeResult(Context context, int code, String message, String money, String allMoney, String orderId, int channel) {
		if (code == 0) {
			// If allMoney does not parse, the old balance is kept and still reported as the
			// result.
			try {
				RechargeFragment.balance = Float.parseFloat(allMoney);
				PayConnect.PAY_BALANCE = RechargeFragment.balance;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// balanceView can be null here, so the text is set only when the view exists.
			if (fragment.balanceView != null) {
				fragment.balanceView.setText("￥" + PayTools.getDecFormat(RechargeFragment.balance));
			}
			PayTools.showDialog(context, "提示", "充值成功，当前余额￥" + PayTools.getDecFormat(RechargeFragment.balance), android.R.drawable.ic_dialog_info);
		} else {
			if (PayTools.isNull(message)) {
				message = "充值失败，请稍后再试";
			}
			PayTools.showDialog(context, "提示", message, android.R.drawable.ic_dialog_info);
		}
	}
}
