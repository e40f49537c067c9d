/*
 * When run, creates a ProgressDialog on the task's context with a recharge-result query message,
 * shows it, and stores it in task.progressDialog.
 */
package com.torsaria.pay;

import android.app.ProgressDialog;

class RechargeQueryStartRunnable implements Runnable {
	
	final RechargeQueryTask task;
	
	RechargeQueryStartRunnable(RechargeQueryTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.progressDialog = new ProgressDialog(task.context);	
		task.progressDialog.setMessage("正在查询充值结果，请稍候...");
		task.progressDialog.show();
	}
}
