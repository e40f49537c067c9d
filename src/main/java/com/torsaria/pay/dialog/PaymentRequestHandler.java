/*
 * Receives a recharge result, builds a new result page from its order details and the dialog's
 * listener, then refreshes the pager and scrolls to page 3; any exception is printed and otherwise
 * swallowed.
 */
package com.torsaria.pay.dialog;

import android.content.Context;

/**
 * <p>Description: 支付请求处理</p>
 */

class PaymentRequestHandler implements PaymentStarter
{

	final PayDialogFragment owner;

	PaymentRequestHandler(PayDialogFragment payDialogFragment) {
		owner = payDialogFragment;
	}

	public void onRechargeResult(Context context, String appId, int orderId, String productId, int paymentId, float amount, String orderRemark )
	{
		try
		{
            // The numeric order and payment ids become strings by concatenation, so 42 becomes
            // "42".
            PayDialogFragment.resultPage = PayFragment.create(
					context, appId, orderId + "", productId, paymentId
					+ "", amount, orderRemark, PayDialogFragment.resultListener);

            PayDialogFragment.pagerAdapter.notifyDataSetChanged();
            PayDialogFragment.pageView.setCurrentItem(3, true);
        } catch (Exception e)
		{
			e.printStackTrace();
		}
	}


}
