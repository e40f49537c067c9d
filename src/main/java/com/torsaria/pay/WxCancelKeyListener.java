/*
 * When Back is pressed in the WxPayTask loading dialog, reports a cancellation to the listener
 * (code 1001, status 8) and sets payCancelled on the connection.
 */
package com.torsaria.pay;

import android.content.DialogInterface;
import android.view.KeyEvent;

class WxCancelKeyListener implements DialogInterface.OnKeyListener {
	
	final WxPayTask task;
	
	WxCancelKeyListener(WxPayTask task ) {
		this.task = task;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Matching only ACTION_DOWN reports one cancellation per press, and returning false lets
		// the dialog still handle the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {    									
			// 按返回键时通知支付取消
			task.listener.onPayFinish(task.context, task.orderId, 1001, "支付取消", 8, task.amount, task.notifyUrl);									
			task.connect.payCancelled = true;
		}	
		
	   return false;
	}
}
