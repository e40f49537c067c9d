/*
 * Action that does nothing; the login title bar receives it so its button has a handler with no
 * effect.
 */
package com.torsaria.pay.dialog;

/**
 * 标题栏的空Action实现
 */
class NoopAction implements Action {
	/** 所属 LoginDialogBuilder */
	final LoginDialogBuilder owner;
	
	NoopAction(LoginDialogBuilder owner) {
		this.owner = owner;
	}

	@Override
	public void onAction() {
		//不做任何业务
	}
}
