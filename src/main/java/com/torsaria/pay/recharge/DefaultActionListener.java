/*
 * Keeps RechargeFragment.balance and PayConnect.PAY_BALANCE equal and updates balanceView only
 * after a successful parse; an unparsable result is printed and leaves both values and the view
 * unchanged.
 */
package com.torsaria.pay.recharge;

import com.torsaria.pay.PayConnect;
import com.torsaria.pay.PayTools;
import com.torsaria.pay.dialog.ResultCallback;

/**
 * 按用户名查询余额的结果：刷新钱包页的余额（失败为 "" 时不变）
 */
class DefaultActionListener implements ResultCallback {
	final RechargeFragment fragment;

	DefaultActionListener(RechargeFragment rechargeFragment) {
		this.fragment = rechargeFragment;
	}

	public void onResult(String result) {
		if (PayTools.isNull(result)) {
			return;
		}
		try {
			RechargeFragment.balance = Float.parseFloat(result);
			PayConnect.PAY_BALANCE = RechargeFragment.balance;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		fragment.balanceView.setText("￥" + PayTools.getDecFormat(RechargeFragment.balance));
	}
}
