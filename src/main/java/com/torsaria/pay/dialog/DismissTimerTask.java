/*
 * Each run calls owner.dismiss() from the Timer's thread; the caller does the scheduling and
 * cancelling.
 */
package com.torsaria.pay.dialog;

import java.util.TimerTask;

/**
 * 定时关闭 LoadingDialog（在 Timer 线程上运行）
 */
class DismissTimerTask extends TimerTask {
	final LoadingDialog owner;

	DismissTimerTask(LoadingDialog owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.dismiss();
	}
}
