/*
 * Handles an order made while the user is not logged in to the balance wallet. It accepts any of
 * four order tasks, keeps it as a plain AsyncTask, and on run cancels that task's progress dialog
 * and opens the wallet login dialog. The login and register listeners are read from PayView's
 * static fields, so they are whatever PayView.onCreate installed last.
 */
package com.torsaria.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.torsaria.pay.dialog.LoginDialogBuilder;

/**
 * 充值下单时未登录余额钱包：关闭进度框，弹出钱包登录框。
 */
class OrderLoginRunnable implements Runnable {
	
	/**
	 * The field is typed as AsyncTask, so run has to cast it back to its concrete class to reach
	 * its progressDialog.
	 */
	final AsyncTask task;
	final Context context;
	
	OrderLoginRunnable(CardRechargeTask task) {
		this.task = task;
		this.context = task.context;
	}

	OrderLoginRunnable(OrderSubmitTask2 task) {
		this.task = task;
		this.context = task.context;
	}

	OrderLoginRunnable(PayecoOrderTask task) {
		this.task = task;
		this.context = task.context;
	}

	OrderLoginRunnable(TenpayTask task) {
		this.task = task;
		this.context = task.context;
	}

	@Override
	public void run() {
		ProgressDialog progressDialog = null;
		// Each task class has its own progressDialog field, so the instanceof chain picks the
		// right one; a task that never opened a dialog leaves it null.
		if (task instanceof CardRechargeTask) {
			progressDialog = ((CardRechargeTask) task).progressDialog;
		} else if (task instanceof OrderSubmitTask2) {
			progressDialog = ((OrderSubmitTask2) task).progressDialog;
		} else if (task instanceof PayecoOrderTask) {
			progressDialog = ((PayecoOrderTask) task).progressDialog;
		} else if (task instanceof TenpayTask) {
			progressDialog = ((TenpayTask) task).progressDialog;
		}
		// The null check covers tasks whose progress dialog was never created.
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		new LoginDialogBuilder().showLogin(context, "", "", "", "5", 0, "", null,
				PayView.getLoginResultListener(), PayView.getRegistResultListener());
	}
}
