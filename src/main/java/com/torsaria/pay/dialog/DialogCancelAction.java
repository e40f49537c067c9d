/*
 * Action that cancels the owning PayDialog's dialog, doing nothing when that dialog is null or not
 * showing, so repeated calls have no effect.
 */
package com.torsaria.pay.dialog;

/**
 * 取消对话框Action实现
 */
class DialogCancelAction implements Action {
	/** 所属 PayDialog */
	final PayDialog owner;
	
	DialogCancelAction(PayDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onAction() {
		if (owner.dialog != null && owner.dialog.isShowing()) {
			owner.dialog.cancel();
		}
	}
}
