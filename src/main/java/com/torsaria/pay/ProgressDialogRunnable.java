/*
 * When run, creates a ProgressDialog on the task's context with a payment-result query message,
 * shows it, and stores it in task.progressDialog.
 */
package com.torsaria.pay;

import android.app.ProgressDialog;

class ProgressDialogRunnable implements Runnable {
	
	final PayRequestTask2 task;
	
	ProgressDialogRunnable(PayRequestTask2 task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.progressDialog = new ProgressDialog(task.context);
		task.progressDialog.setMessage("正在查询支付结果...");
		task.progressDialog.show();
	}
}
