/*
 * Uses the same static order fields as the Alipay row but pays through PayConnect.wxPay; the
 * result reaches PayView's global PayResultListener.
 */
package com.torsaria.pay.recharge;

import android.view.View;

import com.torsaria.pay.PayConnect;
import com.torsaria.pay.PayView;

/**
 * 微信支付行：用微信直接支付本订单
 */
class WechatPayClickListener implements View.OnClickListener {
	final RechargeFragment fragment;

	WechatPayClickListener(RechargeFragment rechargeFragment) {
		this.fragment = rechargeFragment;
	}

	public void onClick(View v) {
		PayConnect.getInstance(fragment.getActivity()).wxPay(fragment.getActivity(), RechargeFragment.orderId,
				RechargeFragment.payDescription, RechargeFragment.amount, RechargeFragment.goodsName,
				RechargeFragment.notifyUrl, RechargeFragment.extraData, PayView.getPayResultListener());
	}
}
