package com.torsaria.pay;

import com.torsaria.pay.recharge.DialogListener;

class DialogCancelListener implements DialogListener {
	final RechargeDialog recharge;

	DialogCancelListener(RechargeDialog recharge) {
		this.recharge = recharge;
	}

	public void onCancel() {
		if(recharge.dialog!=null&&recharge.dialog.isShowing())
		{
			recharge.dialog.cancel();
		}
	}
}
