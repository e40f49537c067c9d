/*
 * Posted to the UI thread by CardPayTask when no wallet user name is set; closes the task's
 * progress dialog and opens the login dialog with the task's order, price and listeners.
 */
package com.torsaria.pay;

import com.torsaria.pay.dialog.LoginDialogBuilder;

// 未登录余额钱包时：关闭进度框并弹出登录框
class CardPayLoginRunnable implements Runnable {
	
	final CardPayTask task;
	
	CardPayLoginRunnable(CardPayTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		if (task.progressDialog != null)
			task.progressDialog.cancel();
		new LoginDialogBuilder().showLogin(task.context, task.orderId, "11", "请先登录", "5", task.priceValue,
				task.goodsName, task.listener, PayView.getLoginResultListener(), PayView.getRegistResultListener());
	}
}
