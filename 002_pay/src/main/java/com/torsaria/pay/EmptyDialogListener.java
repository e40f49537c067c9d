package com.torsaria.pay;

import com.torsaria.pay.recharge.DialogListener;

class EmptyDialogListener implements DialogListener {
	final RechargeDialog recharge;
	EmptyDialogListener(RechargeDialog recharge) {
		this.recharge = recharge;
	}

	public void onCancel() {
	}

}
