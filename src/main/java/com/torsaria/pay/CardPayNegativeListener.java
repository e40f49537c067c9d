/*
 * Does nothing itself; AlertDialog dismisses the prompt and leaves the card dialog open.
 */
package com.torsaria.pay;

import android.content.DialogInterface;

// “取消”：只关闭提示框，继续充值卡支付
class CardPayNegativeListener implements DialogInterface.OnClickListener {
	
	CardPayNegativeListener(PayConnect connect) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
