package com.torsaria.pay;

import com.torsaria.pay.recharge.RegistResultListener;

class EmptyPayCallback implements RegistResultListener{

	@Override
	public void onEmpty(String resultCode,String userName,
			String userPass) {
	}

	EmptyPayCallback(PayView payView) {
		this.payView = payView;
	}
	final PayView payView;
}
