/*
 * Action whose onAction does nothing; it holds the RechargeDialog it was built with but never uses
 * it.
 */
package com.torsaria.pay;

import com.torsaria.pay.dialog.Action;

class EmptyDialogListener implements Action {
	final RechargeDialog recharge;
	EmptyDialogListener(RechargeDialog recharge) {
		this.recharge = recharge;
	}

	public void onAction() {
	}

}
