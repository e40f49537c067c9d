/*
 * Action that cancels the RegisterPanel dialog when it exists and is showing, and in every case
 * resets enabled to false.
 */
package com.torsaria.pay.dialog;

class DialogCloseCallback implements Action {
	final RegisterPanel owner;

    DialogCloseCallback(RegisterPanel panel) {
		this.owner = panel;
	}

	public void onAction() {
		if ((this.owner.dialog != null) && (this.owner.dialog.isShowing())) {
			this.owner.dialog.cancel();
		}
		this.owner.enabled = false;
	}
}
