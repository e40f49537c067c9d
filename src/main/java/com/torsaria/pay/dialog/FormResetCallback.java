/*
 * Action handed to the form's title bar that only clears the builder's editing flag.
 */
package com.torsaria.pay.dialog;

class FormResetCallback implements Action {
	final RegisterFormBuilder owner;

    FormResetCallback(RegisterFormBuilder builder) {
		this.owner = builder;
	}

	public void onAction() {
		this.owner.editing = false;
	}
}
