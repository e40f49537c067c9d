/*
 * Builds a progress dialog on the task's context, stores it in the task's progressDialog field and
 * shows it.
 */
package com.torsaria.pay;

import android.app.ProgressDialog;

class PayStatusStartRunnable implements Runnable {
	
	final OrderStatusTask task;
	
	PayStatusStartRunnable(OrderStatusTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		// Overwrites any dialog already stored on the task.
		task.progressDialog = new ProgressDialog(task.context);	
		task.progressDialog.setMessage("正在查询充值结果，请稍候...");
		task.progressDialog.show();
	}
}
