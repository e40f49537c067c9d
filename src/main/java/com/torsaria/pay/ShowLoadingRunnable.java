/*
 * When run, shows the balance task's loadingDialog on the task's context with a balance-query
 * message.
 */
package com.torsaria.pay;

class ShowLoadingRunnable implements Runnable {
	
	final BalanceQueryTask task;
	
	ShowLoadingRunnable(BalanceQueryTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.loadingDialog.show(task.context, "正在查询余额...");
	}
}
