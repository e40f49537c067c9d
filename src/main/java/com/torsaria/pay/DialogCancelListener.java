/*
 * Action that cancels the RechargeDialog's dialog when it exists and is showing, and otherwise
 * does nothing.
 */
package com.torsaria.pay;

import com.torsaria.pay.dialog.Action;

class DialogCancelListener implements Action {
	final RechargeDialog recharge;

	DialogCancelListener(RechargeDialog recharge) {
		this.recharge = recharge;
	}

	public void onAction() {
		if(recharge.dialog!=null&&recharge.dialog.isShowing())
		{
			recharge.dialog.cancel();
		}
	}
}
