/*
 * Single-method callback that buttons and dialogs run when their action fires.
 */
package com.torsaria.pay.dialog;

/** 对话框、标题栏按钮等的动作回调 */
public interface Action {
	void onAction();
}
