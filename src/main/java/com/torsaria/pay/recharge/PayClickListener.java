/*
 * Handles a tap on one payment-channel row. The constructor takes a snapshot of the recharge
 * amount and looks up the stored account name. Each click stamps a new time-based order id and
 * passes everything, with this row's position and the channel list, to
 * RechargeFragment.startPayment. The alert with DialogConfirmListener appears only when
 * PayTools.isNull reports that id as empty.
 */
package com.torsaria.pay.recharge;

import android.app.AlertDialog;
import android.view.View;

import com.torsaria.pay.PayConnect;
import com.torsaria.pay.PayTools;
import com.torsaria.pay.dialog.AccountStore;

import java.util.List;

class PayClickListener implements View.OnClickListener{

	String orderId = "";
	String accountName = "";
	String walletName = "";
	float amount = 0F;
	String payName = "";
	String subject;
	String description = "";
	String extra = "";
	int position;
	List channels;
	final RechargeFragment fragment;

	PayClickListener(RechargeFragment rechargeFragment, int position,
			List payChannels) {
		this.fragment = rechargeFragment;
		this.position = position;
		this.channels = payChannels;
		// The amount is read once here, so a later change to RechargeFragment.amount does not
		// reach a listener that already exists.
		this.amount = RechargeFragment.amount;
		this.payName = PayConnect.PAY_NAME;
		// The store is built on the fragment's activity, so the fragment must be attached when the
		// listener is created.
		AccountStore payAccount = new AccountStore(fragment.getActivity());
		this.accountName = payAccount.getAccountName(payName);
		this.walletName = "余额钱包";
		this.subject = "余额钱包充值";
		this.extra = "";
	}

	@Override
	public void onClick(View v) {
		// A new id is made on every click, so two taps on the same row produce two different order
		// ids.
		orderId = System.currentTimeMillis()+"";
		if(PayTools.isNull(orderId)){
			new AlertDialog.Builder(fragment.getActivity())
			.setTitle("提示")
			.setMessage("订单已超时，请返回重试")
			.setPositiveButton("确定", 
					new DialogConfirmListener(fragment))
			.create()
			.show();
		}else{
			switch (this.position) {
			case 0:
				// The arguments map accountName to iapKey, walletName to payAppName, subject to
				// payDesc and extra to callbackUrl; startPayment then uses position as an index
				// into channels.
				fragment.startPayment(fragment.getActivity(), orderId, accountName, amount,walletName, subject, extra, RechargeFragment.getPayCallback(), position, channels);
				break;
			case 1:
				fragment.startPayment(fragment.getActivity(), orderId, accountName, amount,walletName, subject, extra, RechargeFragment.getPayCallback(), position, channels);
				break;
			case 2:
				fragment.startPayment(fragment.getActivity(), orderId, accountName, amount,walletName, subject, extra, RechargeFragment.getPayCallback(), position, channels);
				break;
			case 3:
				fragment.startPayment(fragment.getActivity(), orderId, accountName, amount,walletName, subject, extra, RechargeFragment.getPayCallback(), position, channels);
				break;
			case 4:
				fragment.startPayment(fragment.getActivity(), orderId, accountName, amount,walletName, subject, extra, RechargeFragment.getPayCallback(), position, channels);
				break;
			// Any position beyond 4 starts no payment.
			default:
				break;
			}
		}
		
	}

}
