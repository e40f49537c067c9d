/*
 * When the user confirms giving up, cancels the card dialog it was given; the prompt closes
 * through AlertDialog's own dismissal.
 */
package com.torsaria.pay;

import android.app.Dialog;
import android.content.DialogInterface;

// “确定”放弃充值卡支付：关闭充值卡对话框
class CardPayPositiveListener implements DialogInterface.OnClickListener {
	
	final Dialog cardDialog;
	
	CardPayPositiveListener(PayConnect connect, Dialog cardDialog) {
		this.cardDialog = cardDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		cardDialog.cancel();
	}
}
