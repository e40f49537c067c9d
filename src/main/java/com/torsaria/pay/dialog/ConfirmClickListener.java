/*
 * Confirm button on the pay-success view: it closes the paging dialog first, then reports to the
 * order's PayResultListener, or to PayView's global listener when none was given. payType "1"
 * reports code 0 with the order amount; any other value reports code 11 with amount 0.
 */
package com.torsaria.pay.dialog;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.torsaria.pay.PayResultListener;
import com.torsaria.pay.PayView;

class ConfirmClickListener implements OnClickListener {

	final PaySuccessView owner;
	final Fragment fragment;
	final String payType;
	final PayResultListener resultListener;
	final Context appContext;
	final String orderNo;
	final String description;
	final float amount;
	final String extra;

	ConfirmClickListener(PaySuccessView instance,
			Fragment fragment, String payType,
			PayResultListener resultListener,
			Context appContext,
			String orderNo, String description, float amount,
			String extra) {
		this.owner = instance;
		this.fragment = fragment;
		this.payType = payType;
		this.resultListener = resultListener;
		this.appContext = appContext;
		this.orderNo = orderNo;
		this.description = description;
		this.amount = amount;
		this.extra = extra;
	}

	@Override
	public void onClick(View v) {
		// 分页与对话框在同一 FragmentManager 中（support-v4 r7 无 getParentFragment），按标签 "df" 找到分页对话框
		PayDialogFragment.dismissDialog((DialogFragment)this.fragment.getFragmentManager().findFragmentByTag("df"));

		Log.e("pay",payType);
		// Calling "1".equals avoids a null check, so a null payType takes the code 11 branch.
		if ("1".equals(payType)) {
			if (resultListener != null) {
				// call back the method in the interface
				// of callback
				try {
					resultListener.onPayFinish(appContext,
							orderNo, 0,
							description, 5, amount,
							extra);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Log.e("pay", "回调函数为空！");
				// Exceptions here are printed, not thrown, including the one from a null global
				// listener, so the click returns normally with the dialog already closed.
				try {
					PayView.getPayResultListener()
							.onPayFinish(appContext,
									orderNo, 0,
									description, 5, amount,
									extra);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			if (resultListener != null) {
				// This call has no try, so an exception from the supplied listener leaves onClick
				// after the dialog has been dismissed.
				resultListener.onPayFinish(appContext, orderNo,
						11, description, 5, 0.0f,
						extra);
			} else {
				try {
					PayView.getPayResultListener().onPayFinish(appContext, orderNo,
							11, description, 5, 0.0f,
							extra);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
