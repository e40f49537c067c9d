package com.torsaria.pay;

import android.content.DialogInterface;

// “取消”：只关闭提示框，继续充值卡支付
class CardPayNegativeListener implements DialogInterface.OnClickListener {
	
	final PayConnect connect;
	
	CardPayNegativeListener(PayConnect connect) {
		this.connect = connect;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
