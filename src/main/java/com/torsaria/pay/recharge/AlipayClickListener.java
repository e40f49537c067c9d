/*
 * Reads the order from RechargeFragment's static fields, so they must hold the current order
 * before the row is tapped. The result goes to PayView's global PayResultListener, not to
 * payConfig.
 */
package com.torsaria.pay.recharge;

import android.view.View;

import com.torsaria.pay.PayConnect;
import com.torsaria.pay.PayView;

/**
 * 支付宝支付行：用支付宝直接支付本订单
 */
class AlipayClickListener implements View.OnClickListener {
	final RechargeFragment fragment;

	AlipayClickListener(RechargeFragment rechargeFragment) {
		this.fragment = rechargeFragment;
	}

	public void onClick(View v) {
		PayConnect.getInstance(fragment.getActivity()).aliPay(fragment.getActivity(), RechargeFragment.orderId,
				RechargeFragment.payDescription, RechargeFragment.amount, RechargeFragment.goodsName,
				RechargeFragment.notifyUrl, RechargeFragment.extraData, PayView.getPayResultListener());
	}
}
