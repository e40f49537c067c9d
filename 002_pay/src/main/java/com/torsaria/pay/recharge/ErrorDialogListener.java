package com.torsaria.pay.recharge;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

/**
 * “订单已超时”提示的确定：关闭余额钱包对话框
 */
class ErrorDialogListener implements DialogInterface.OnClickListener {
	final PayClickListener listener;

	ErrorDialogListener(PayClickListener payClickListener) {
		this.listener = payClickListener;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Fragment df = listener.fragment.getActivity().getSupportFragmentManager().findFragmentByTag("df");
		if (df instanceof DialogFragment) {
			((DialogFragment) df).dismiss();
		}
	}
}
