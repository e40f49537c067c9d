/*
 * Closes the alert, then looks up the paging dialog by its "df" tag in the activity's support
 * FragmentManager. The instanceof test also covers a missing tag, when findFragmentByTag returns
 * null.
 */
package com.torsaria.pay.recharge;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

/**
 * “支付功能暂停”与“订单已超时”提示的确定：关闭余额钱包对话框
 */
class DialogConfirmListener implements DialogInterface.OnClickListener {
	final RechargeFragment fragment;

	DialogConfirmListener(RechargeFragment rechargeFragment) {
		this.fragment = rechargeFragment;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Fragment df = fragment.getActivity().getSupportFragmentManager().findFragmentByTag("df");
		if (df instanceof DialogFragment) {
			((DialogFragment) df).dismiss();
		}
	}
}
