/*
 * Routes the button through DialogCancelAction, so it closes owner exactly as that cancel action
 * does.
 */
package com.torsaria.pay.dialog;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 提示对话框的确定按钮：关闭对话框
 */
class DismissClickListener implements OnClickListener {
	final PayDialog owner;

	DismissClickListener(PayDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		new DialogCancelAction(owner).onAction();
	}
}
