/*
 * Shows a fixed information dialog through PayTools.showDialog with the platform's info icon; it
 * uses nothing from the fragment except its activity.
 */
package com.torsaria.pay.recharge;

import android.view.View;

import com.torsaria.pay.PayTools;

/**
 * “充值说明”链接
 */
class LinkClickListener implements View.OnClickListener {
	final RechargeFragment fragment;

	LinkClickListener(RechargeFragment rechargeFragment) {
		this.fragment = rechargeFragment;
	}

	public void onClick(View v) {
		PayTools.showDialog(fragment.getActivity(), "充值说明",
				"余额不足时，可选择银联、支付宝、充值卡或财付通为余额钱包充值，充值成功后余额即时更新。", android.R.drawable.ic_dialog_info);
	}
}
