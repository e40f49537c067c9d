/*
 * Builds and starts a signed payment request for one of two credential sources: PayConnect when
 * created with a PayResultListener, BalanceConnect when created with a BalanceCallback. A start
 * method stores the order fields and hands this object to PayPostTask, which runs asynchronously
 * and can call buildRequestParams, buildFixedParams, encryptParams and dismissProgress. Which
 * listener is non-null decides the partner, seller and private key used throughout.
 */
package com.torsaria.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torsaria.pay.recharge.BalanceCallback;

/**
 * 支付请求
 */
public class PayRequest {
	Context context;
	float amount;
	String subject = "";
	String body = "";
	String orderId = "";
	String remark = "";
	ProgressDialog progressDialog = null;
	String callbackUrl;
	String notifyUrl;
	PayResultListener payResultListener;
	BalanceCallback balanceListener;
	String extra1, extra2, extra3, extra4;
	/**
	 * Static, so each new instance overwrites it for every existing one; the value comes from
	 * whichever connect class the latest constructor used.
	 */
	private static String appKey = "";
	/**
	 * Created during field initialization, which runs before either constructor body.
	 */
	Handler handler = new UiHandler(this);
	public PayRequest(Context context, PayResultListener listener){
		this.context = context;
		payResultListener = listener;
		appKey = PayConnect.alipayNotifyUrl;
		// Looper.prepare throws if the thread already has a looper, so it is called only when none
		// exists.
		if(Looper.myLooper() == null) //only works for a thread without looper
			Looper.prepare();
	}
	
	/**
	 * A non-null balanceListener is the switch every later method uses to choose BalanceConnect
	 * over PayConnect.
	 */
	public PayRequest(Context context, BalanceCallback listener){
		this.context = context;
		balanceListener = listener;
		appKey = BalanceConnect.alipayNotifyUrl;
		if(Looper.myLooper() == null)
			Looper.prepare();
	}
	
	/**
	 * Leaves extra4 at its previous value, which is null unless startPayWithExtra ran earlier on
	 * this instance.
	 */
	public void startPay(String callbackUrl, String subject, String orderId, float amount, String body, String remark, String notifyUrl, String extra1, String extra2, String extra3){
		this.subject = subject;
		this.orderId = orderId;
		this.amount = amount;
		this.body = body;
		this.remark = remark;
		this.callbackUrl = callbackUrl;
		this.notifyUrl = notifyUrl;
		this.extra1 = extra1;
		this.extra2 = extra2;
		this.extra3 = extra3;
		new PayPostTask(this).execute(new Void[0]);
	}

	public void startPayWithExtra(String callbackUrl, String subject, String orderId, float amount, String body, String remark, String notifyUrl, String extra1, String extra2, String extra3, String extra4){
		this.subject = subject;
		this.orderId = orderId;
		this.amount = amount;
		this.body = body;
		this.remark = remark;
		this.callbackUrl = callbackUrl;
		this.notifyUrl = notifyUrl;
		this.extra1 = extra1;
		this.extra2 = extra2;
		this.extra3 = extra3;
		this.extra4 = extra4;
		new PayPostTask(this).execute(new Void[0]);
	}
	/**
	 * Setting the field to null makes repeated calls no-ops; failures are printed and swallowed.
	 */
	final void dismissProgress(){
		try {
			if(progressDialog!=null){
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins key="value" pairs with '&' in a fixed order: partner, seller, order id, body, remark,
	 * amount, app key. The float amount is concatenated directly, so 10f becomes "10.0" and 9.9f
	 * becomes "9.9".
	 */
	final String buildRequestParams() {
		String requestParams0;
		if(balanceListener != null) {
			requestParams0 = StringDecoder.decode(StringKeys.partnerParam)+'\"'+BalanceConnect.alipayPartner+'\"';
			requestParams0 += '&';
			requestParams0 += StringDecoder.decode(StringKeys.payIdParam)+'\"'+BalanceConnect.alipaySeller+'\"';
		}else{
			requestParams0 = StringDecoder.decode(StringKeys.partnerParam)+'\"'+PayConnect.alipayPartner+'\"';
			requestParams0 += '&';
			requestParams0 += StringDecoder.decode(StringKeys.payIdParam)+'\"'+PayConnect.alipaySeller+'\"';
		}
		requestParams0 += '&';
		requestParams0 += StringDecoder.decode(StringKeys.orderIdParam)+'\"'+orderId+'\"';
		requestParams0 += '&';
		// Writes the default back into the field, so later reads also see it.
		if(PayTools.isNull(body))
			body = "暂无描述！";
		requestParams0 += StringDecoder.decode(StringKeys.bodyParam)+'\"'+body+'\"';
		requestParams0 += '&';
		if(PayTools.isNull(remark))
			remark = "暂无描述！";
		requestParams0 += StringDecoder.decode(StringKeys.remarkParam)+'\"'+remark+'\"';
		requestParams0 += '&';
		requestParams0 += StringDecoder.decode(StringKeys.amountParam)+'\"'+amount+'\"';
		requestParams0 += '&';
		// The fallback is stored in the static field, so it persists for all instances until a
		// constructor overwrites it.
		if(PayTools.isNull(appKey))
			appKey = StringDecoder.decode(StringKeys.defaultAppKey);
		requestParams0 += StringDecoder.decode(StringKeys.appKeyParam)+'\"'+appKey+'\"';
		return requestParams0;
	}

	final String buildFixedParams() {
		return StringDecoder.decode(StringKeys.fixedParamKey)+'\"'+StringDecoder.decode(StringKeys.fixedParamValue)+'\"';
	}

	/**
	 * Returns an RSA signature over requestParams0, made with the private key of the selected
	 * source.
	 */
	final String encryptParams(String requestParams, String requestParams0) {
		String requestParams1;
		if(balanceListener != null)
			requestParams1 = RsaSignUtil.sign(requestParams0, BalanceConnect.alipayPrivateKey);
		else
			requestParams1 = RsaSignUtil.sign(requestParams0, PayConnect.alipayPrivateKey);
		return requestParams1;
	}

	/**
	 * Returns true only when both partner and seller are non-null and non-empty for the selected
	 * source.
	 */
	public boolean hasCredentials() {
		boolean hasUserInfo = true;
		if(balanceListener != null ){
			String orderNo = BalanceConnect.alipayPartner;
			String payId = BalanceConnect.alipaySeller;
			if(orderNo == null || orderNo.length() <= 0 || payId == null || payId.length() <= 0){
				hasUserInfo = false;
			}
		}else{
			String orderNo = PayConnect.alipayPartner;
			String payId = PayConnect.alipaySeller;
			if(orderNo == null || orderNo.length() <= 0 || payId == null || payId.length() <= 0){
				hasUserInfo = false;
			}
		}
		return hasUserInfo;
	}
}
