/*
 * Intercepts the back key on the card dialog and shows the confirm-cancel dialog instead.
 */
package com.torsaria.pay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

class CardPayKeyListener implements DialogInterface.OnKeyListener {
	
	final AlertDialog cancelDialog;
	
	CardPayKeyListener(PayConnect connect, AlertDialog cancelDialog, Context context) {
		this.cancelDialog = cancelDialog;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returning true on ACTION_DOWN consumes the key, so the card dialog is not dismissed; the
		// matching ACTION_UP and all other keys pass through.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// 按返回键时询问是否放弃支付
			cancelDialog.show();
			return true;
		}
		return false;
	}
}
