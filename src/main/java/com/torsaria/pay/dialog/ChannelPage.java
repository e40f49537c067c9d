/*
 * Non-zero codes are ignored. On success the static PayConnect name and balance are set, and a new
 * RechargeFragment built from PayDialogFragment's static order fields replaces statusPage.
 */
package com.torsaria.pay.dialog;

import com.torsaria.pay.PayConnect;
import com.torsaria.pay.recharge.RechargeFragment;

/**
 * 分页对话框中的登录结果：登录成功后记下用户名和余额，用当前订单重建钱包页并切换到第 2 页。
 */
public class ChannelPage implements PayCallback {

	public void onLoginResult(int code, String userName, String balance) {
		if (code != 0) {
			return;
		}
		PayConnect.PAY_NAME = userName;
		// If the balance text does not parse, the previous PAY_BALANCE stays and still goes to the
		// new page; "12.5" gives 12.5f.
		try {
			PayConnect.PAY_BALANCE = Float.parseFloat(balance);
		} catch (Exception e) {
			e.printStackTrace();
		}
		PayDialogFragment.statusPage = RechargeFragment.newInstance(PayDialogFragment.orderTitle,
				PayDialogFragment.orderBody, PayDialogFragment.orderAmount, PayDialogFragment.orderNumber,
				PayDialogFragment.orderChannel, PayDialogFragment.orderExtra, PayDialogFragment.paymentStarter,
				PayDialogFragment.pageView, PayConnect.PAY_NAME, PayConnect.PAY_BALANCE);
		PayDialogFragment.pagerAdapter.notifyDataSetChanged();
		PayDialogFragment.pageView.setCurrentItem(2, true);
	}
}
