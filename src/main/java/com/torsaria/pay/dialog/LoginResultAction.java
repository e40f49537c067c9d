/*
 * Action that closes the login dialog and reports to the PayResultListener. A status of "1" is
 * reported as result code 0 with the stored amount, and any other status as its own integer code
 * with amount 0. The value 3 passed to onPayFinish is the same in both branches.
 */
package com.torsaria.pay.dialog;

import android.content.Context;

import com.torsaria.pay.PayResultListener;

/**
 * 登录对话框返回事件处理
 */
class LoginResultAction implements Action {
	/** 所属LoginDialogBuilder */
	final LoginDialogBuilder owner;
	/** 状态标识，"1"时按成功回调，否则按结果码回调 */
	final String status;
	/** 结果监听器 */
	final PayResultListener listener;
	/** 上下文 */
	final Context context;
	/** 订单号 */
	final String orderNo;
	/** 产品名 */
	final String productName;
	/** 产品金额 */
	final float amount;
	/** 自定义数据 */
	final String extraData;
	
	LoginResultAction(LoginDialogBuilder owner,String status, PayResultListener listener, Context context, String orderNo, String productName, float amount, String extraData) {
		this.owner = owner;
		this.status = status;
		this.listener = listener;
		this.context = context;
		this.orderNo = orderNo;
		this.productName = productName;
		this.amount = amount;
		this.extraData = extraData;
	}

	@Override
	public void onAction() {
		// Cancelling comes first so the dialog is gone before the listener runs.
		if(owner.dialog != null && owner.dialog.isShowing())
			owner.dialog.cancel();
	    if("1".equals(status)){
	    	if(listener != null)
	    		listener.onPayFinish(context, orderNo, 0, productName, 3, amount, extraData);
	    }else{
	    	// Integer.parseInt turns the status into the result code, e.g. "2" reports 2; a
	    	// non-numeric status throws NumberFormatException before the listener is called.
	    	if(listener != null)
	    		listener.onPayFinish(context, orderNo, Integer.parseInt(status), productName, 3, 0.00f, extraData);
	    }
		
	}
}
