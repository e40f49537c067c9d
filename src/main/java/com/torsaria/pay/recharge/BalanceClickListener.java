/*
 * Does nothing until PayConnect.PAY_NAME holds a wallet user name. Otherwise it queries with that
 * name alone, without a password, and hands the answer to fragment.actionListener.
 */
package com.torsaria.pay.recharge;

import android.view.View;

import com.torsaria.pay.PayConnect;
import com.torsaria.pay.dialog.LoginCredentials;
import com.torsaria.pay.dialog.QueryTask;

/**
 * 余额链接：按当前钱包账号重新查询余额，结果交给 actionListener
 */
class BalanceClickListener implements View.OnClickListener {
	final RechargeFragment fragment;

	BalanceClickListener(RechargeFragment rechargeFragment) {
		this.fragment = rechargeFragment;
	}

	public void onClick(View v) {
		if (PayConnect.PAY_NAME == null) {
			return;
		}
		LoginCredentials credentials = new LoginCredentials();
		credentials.setUserName(PayConnect.PAY_NAME);
		new QueryTask(fragment.getActivity(), credentials, fragment.actionListener).execute();
	}
}
