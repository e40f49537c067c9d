/*
 * PayCallback2 whose onFailure ignores its result code and credentials; the PayView it stores is
 * not read within this class.
 */
package com.torsaria.pay;

import com.torsaria.pay.dialog.PayCallback2;

class EmptyPayCallback implements PayCallback2{

	@Override
	public void onFailure(String resultCode,String userName,
			String userPass) {
	}

	EmptyPayCallback(PayView payView) {
		this.payView = payView;
	}
	final PayView payView;
}
