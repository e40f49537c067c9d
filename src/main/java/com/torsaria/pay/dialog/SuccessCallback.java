/*
 * Action that holds its PayDialog2; its onAction has an empty body.
 */
package com.torsaria.pay.dialog;

class SuccessCallback implements Action {
	final PayDialog2 owner;

	SuccessCallback(PayDialog2 source) {
		this.owner = source;
	}

	@Override
	public void onAction() {

	}
};
