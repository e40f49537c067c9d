/*
 * Action that empties the owning login builder's password field; it is handed to the account field
 * built in buildLoginView.
 */
package com.torsaria.pay.dialog;

/**
 * 清空密码输入框的Action实现
 */
class ClearPasswordAction implements Action {
	/** 所属 LoginDialogBuilder */
	final LoginDialogBuilder owner;
	
	ClearPasswordAction(LoginDialogBuilder owner) {
		this.owner = owner;
	}

	@Override
	public void onAction() {
		owner.passwordInput.setText("");
	}
}
