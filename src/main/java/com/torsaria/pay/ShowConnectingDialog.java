/*
 * Runnable that creates and shows a connecting dialog for the given task, storing it in
 * task.progressDialog so the task can cancel it later.
 */
package com.torsaria.pay;

import android.app.ProgressDialog;

class ShowConnectingDialog implements Runnable {
	final WeChatPayTask task;

	ShowConnectingDialog(WeChatPayTask task) {
		this.task = task;
	}

	public void run() {
		task.progressDialog = new ProgressDialog(task.context);
		task.progressDialog.setMessage("正在连接支付服务...");
		task.progressDialog.show();
	}
}
