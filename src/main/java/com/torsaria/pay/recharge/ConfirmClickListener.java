/*
 * Pays from the wallet balance through PayConnect.wapsPay using RechargeFragment's static order
 * fields. Unlike the Alipay and WeChat rows, the outcome goes to payConfig rather than to
 * PayView's global listener.
 */
package com.torsaria.pay.recharge;

import android.view.View;

import com.torsaria.pay.PayConnect;

/**
 * 确认支付按钮：用余额钱包支付本订单，结果交给 payConfig（PaymentStarter）
 */
class ConfirmClickListener implements View.OnClickListener {
	final RechargeFragment fragment;

	ConfirmClickListener(RechargeFragment rechargeFragment) {
		this.fragment = rechargeFragment;
	}

	public void onClick(View v) {
		PayConnect.getInstance(fragment.getActivity()).wapsPay(fragment.getActivity(), RechargeFragment.orderId,
				RechargeFragment.payDescription, RechargeFragment.amount, RechargeFragment.goodsName,
				RechargeFragment.notifyUrl, RechargeFragment.extraData, RechargeFragment.payConfig);
	}
}
