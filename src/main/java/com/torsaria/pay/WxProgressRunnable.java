/*
 * Creates and shows the connecting dialog on the main thread, storing it in the WxPayTask for
 * handleH5Url to cancel.
 */
package com.torsaria.pay;

import android.app.ProgressDialog;

class WxProgressRunnable implements Runnable {
	
	final WxPayTask task;
	
	WxProgressRunnable(WxPayTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.progressDialog = new ProgressDialog(task.context);	
		task.progressDialog.setMessage("正在连接支付服务...");
		task.progressDialog.show();
	}
}
