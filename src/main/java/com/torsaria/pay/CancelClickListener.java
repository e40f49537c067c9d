/*
 * On click, cancels the recharge dialog only when it exists and is showing, so repeated clicks do
 * nothing.
 */
package com.torsaria.pay;

import android.view.View;

/**
 * 充值金额对话框的“取消”
 */
class CancelClickListener implements View.OnClickListener {
	final RechargeDialog recharge;

	CancelClickListener(RechargeDialog recharge) {
		this.recharge = recharge;
	}

	public void onClick(View v) {
		if(recharge.dialog!=null&&recharge.dialog.isShowing())
		{
			recharge.dialog.cancel();
		}
	}
}
