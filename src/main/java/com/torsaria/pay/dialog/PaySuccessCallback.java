/*
 * An Action for PaySuccessView's title bar whose onAction does nothing.
 */
package com.torsaria.pay.dialog;

class PaySuccessCallback implements Action {

	final PaySuccessView owner;

	PaySuccessCallback(PaySuccessView instance) {
		this.owner = instance;
	}

	@Override
	public void onAction() {

	}
}
