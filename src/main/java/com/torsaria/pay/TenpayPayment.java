/*
 * Starts a Tenpay payment through TenpayServiceHelper. A start method stores the order fields and
 * checks the token. It then either asks the helper to install the service, passing this object to
 * the install listener, or calls pay with the token, the pay id and handler, whose result message
 * uses what 100. The two constructors differ only in which callback they keep, and both make sure
 * the calling thread has a Looper.
 */
package com.torsaria.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tenpay.android.service.TenpayServiceHelper;
import com.torsaria.pay.recharge.BalanceCallback;

import java.util.HashMap;
import java.util.Map;

public class TenpayPayment {
	String tradeId;
	String orderNo;
	float amount;
	String productName;
	String productDesc;
	String extraInfo1;
	String extraInfo2;
	String extraInfo3;
	String extraInfo4;
	String extraInfo5;
	String channel; // 渠道号（余额充值结果查询用，同 BalanceConnect.channel）
	Context context;
	PayResultListener listener;
	/**
	 * Only one of listener and payCallback is set, depending on the constructor used; the other
	 * stays null.
	 */
	BalanceCallback payCallback;

	TenpayPayment(Context context, PayResultListener listener) {
		this.context = context;
		this.listener = listener;
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
	}

	TenpayPayment(Context context, BalanceCallback callback) {
		this.context = context;
		this.payCallback = callback;
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
	}

	/**
	 * Built from this instance and passed to pay as the receiver of the payment result message.
	 */
	protected Handler handler = new PayResultHandler(this);

	protected void startPay(String tradeId, String orderNo, float amount,
			String productName, String productDesc, String token, String payId,
			String extra1, String extra2, String extra3, String extra4) {
		this.orderNo = orderNo;
		this.amount = amount;
		this.productName = productName;
		this.productDesc = productDesc;
		this.tradeId = tradeId;
		this.extraInfo1 = extra1;
		this.extraInfo2 = extra2;
		this.extraInfo3 = extra3;
		this.extraInfo4 = extra4;

		// A null token, or one shorter than 32 characters, ends here with a toast and makes no
		// install or pay call. The order fields above have already been overwritten by then.
		if (token != null && token.length() >= 32) {
			TenpayServiceHelper tenpayServiceHelper = new TenpayServiceHelper(
					context);
			tenpayServiceHelper.setLogEnabled(true);// 在Log中输出
			// 检查当前设备是否安装了手机财付通，参数为版本号
			if (!tenpayServiceHelper.isTenpayServiceInstalled(9)) {
				// 没有安装，则调用安装
				tenpayServiceHelper.installTenpayService(new TenpayInstallListener(this), StringDecoder.decode(StringKeys.INSTALL_TITLE));
			} else {
				// 已经安装，直接调用插件提供的接口pay，第一个参数为支付的参数，第二个参数为接收支付结果的handler
				Map<String, String> params = new HashMap<String, String>();
				params.put(StringDecoder.decode(StringKeys.PAY_TOKEN_KEY), token);
				params.put(StringDecoder.decode(StringKeys.PAY_ID_KEY), payId);
				// 100 为请求码，支付结果消息的what
				tenpayServiceHelper.pay(params, handler, 100);
			}
		} else {
			Toast.makeText(context, "订单信息不完整，请重试！", Toast.LENGTH_SHORT).show();
		}

	}

	// 带附加参数的支付
	protected void startPayWithExtra(String tradeId, String orderNo,
			float amount, String productName, String productDesc, String token, String payId,
			String extra1, String extra2, String extra3, String extra4,
			String extra5) {
		// Follows the same flow as startPay but also stores extra5 and the channel; startPay
		// leaves extraInfo5 and channel as they were.
		this.orderNo = orderNo;
		this.amount = amount;
		this.productName = productName;
		this.productDesc = productDesc;
		this.tradeId = tradeId;
		this.extraInfo1 = extra1;
		this.extraInfo2 = extra2;
		this.extraInfo3 = extra3;
		this.extraInfo4 = extra4;
		this.extraInfo5 = extra5;
		// Reads the channel from the BalanceConnect instance for this context at the moment the
		// payment starts.
		this.channel = BalanceConnect.getInstance(context).channel;

		if (token != null && token.length() >= 32) {
			TenpayServiceHelper tenpayServiceHelper = new TenpayServiceHelper(
					context);
			tenpayServiceHelper.setLogEnabled(true);// 在Log中输出

			// 检查当前设备是否安装了手机财付通，参数为版本号
			if (!tenpayServiceHelper.isTenpayServiceInstalled(9)) {
				// 没有安装，则调用安装
				tenpayServiceHelper.installTenpayService(new TenpayInstallListener(this), StringDecoder.decode(StringKeys.INSTALL_TITLE));
			} else {
				// 已经安装，直接调用插件提供的接口pay，第一个参数为支付的参数，第二个参数为接收支付结果的handler
				Map<String, String> params = new HashMap<String, String>();
				params.put(StringDecoder.decode(StringKeys.PAY_TOKEN_KEY), token);
				params.put(StringDecoder.decode(StringKeys.PAY_ID_KEY), payId);
				// 100 为请求码，支付结果消息的what
				tenpayServiceHelper.pay(params, handler, 100);
			}
		} else {
			Toast.makeText(context, "订单信息不完整，请重试！", Toast.LENGTH_SHORT).show();
		}
	}
}
