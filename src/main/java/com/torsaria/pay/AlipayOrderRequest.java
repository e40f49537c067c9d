/*
 * Holds the fields of one payment order and turns them into a quoted key=value order string and an
 * RSA signature for a payment request. The constructor used decides the merchant configuration: a
 * BalanceCallback instance reads partner, seller, private key and notify URL from BalanceConnect,
 * and a PayResultListener instance reads them from PayConnect. startPay or startPayWithNotify
 * stores the order fields and then hands this object to a new PayPostTask. buildOrderParams and
 * signContent read those fields, so they only reflect an order after one of the start methods has
 * set them.
 */
package com.torsaria.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torsaria.pay.recharge.BalanceCallback;

public class AlipayOrderRequest {
	Context context;
	float totalFee;//商品金额
	String userId = "";
	String orderId = "";
	String tradeType;
	String appId;
	String subject = "";
	String body = "";
	/**
	 * Static, so it is shared by every instance: each constructor overwrites it, and
	 * buildOrderParams may replace an empty value with "www", so the most recently constructed
	 * request sets the URL for all of them.
	 */
	private static String notifyUrl = "";
	PayResultListener resultListener;
	BalanceCallback balanceListener;
	ProgressDialog progressDialog = null;
	
	String price;
	String payType;
	String source;
	String payUuid;
	
	Handler handler = new UiHandler(this);
	
	public AlipayOrderRequest(Context context, PayResultListener listener) {
		this.context = context;
		this.resultListener = listener;
		
		notifyUrl = PayConnect.alipayNotifyUrl;
		
		// Prepares a Looper only when the calling thread has none, so a thread without one gets
		// one before any later Looper-dependent calls.
		if (Looper.myLooper() == null){ 
			Looper.prepare(); 
		}
	}
	
	public AlipayOrderRequest(Context context, BalanceCallback listener) {
		this.context = context;
		this.balanceListener = listener;
		
		notifyUrl = BalanceConnect.alipayNotifyUrl;
		
		if (Looper.myLooper() == null){
			Looper.prepare();
		}
	}

	/**
	 * Same as startPayWithNotify except that payUuid keeps its current value, which is null on a
	 * new instance.
	 */
	public void startPay(String adGroupId, String uniqueCode, String orderId, float totalFee, 
			String goodsName, String goodsDescription, String price, String tradeType, String payType, String source) {
		this.userId = uniqueCode;
		this.orderId = orderId;
		this.totalFee = totalFee;
		this.subject = goodsName;
		this.body = goodsDescription;
		this.appId = adGroupId;
		this.price = price;
		this.tradeType = tradeType;
		this.payType = payType;
		this.source = source;
		PayPostTask orderTask = new PayPostTask(this);
		orderTask.execute();
	}
	
	public void startPayWithNotify(String adGroupId, String uniqueCode, String orderId, float totalFee, 
			String goodsName, String goodsDescription, String price, String tradeType, String payType, String source, String payUuid) {
		this.userId = uniqueCode;
		this.orderId = orderId;
		this.totalFee = totalFee;
		this.subject = goodsName;
		this.body = goodsDescription;
		this.appId = adGroupId;
		this.price = price;
		this.tradeType = tradeType;
		this.payType = payType;
		this.source = source;
		this.payUuid = payUuid;
		PayPostTask orderTask = new PayPostTask(this);
		orderTask.execute();
	}

	/**
	 * The reference is cleared after dismissing, so repeated calls do nothing; any exception from
	 * dismiss is printed and swallowed.
	 */
	final void dismissDialog() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	final String buildOrderParams(){
		// Each value is wrapped in double quotes and joined with &, e.g.
		// partner="P"&seller="S"&out_trade_no="O"&subject=...&total_fee=...&notify_url=...
		String orderInfo = "";
		// A balance-recharge request (BalanceCallback constructor) uses BalanceConnect's partner
		// and seller; every other request uses PayConnect's.
		if(null != balanceListener){
			// 签约合作者身份ID
			orderInfo = "partner=" + "\"" + BalanceConnect.alipayPartner + "\"";
			// 签约卖家支付宝账号
			orderInfo += "&";
			orderInfo += "seller=" + "\"" + BalanceConnect.alipaySeller + "\"";
		}else{
			// 签约合作者身份ID
			orderInfo = "partner=" + "\"" + PayConnect.alipayPartner + "\"";
			// 签约卖家支付宝账号
			orderInfo += "&";
			orderInfo += "seller=" + "\"" + PayConnect.alipaySeller + "\"";
		}

		// 商户网站唯一订单号
		orderInfo += "&";
		orderInfo += "out_trade_no=" + "\"" + orderId + "\"";

		// 商品名称
		orderInfo += "&";
		// An empty subject or body is replaced by placeholder text and written back into the
		// field, so the field itself changes after the first call.
		subject = PayTools.isNull(subject) ? "暂无描述！" : subject;
		orderInfo += "subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&";
		body = PayTools.isNull(body) ? "暂无描述！" : body;
		orderInfo += "body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&";
		// totalFee is written as Java float text, e.g. 0.01f becomes "0.01" and 1f becomes "1.0".
		orderInfo += "total_fee=" + "\"" + totalFee + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&";
		notifyUrl = PayTools.isNull(notifyUrl) ? "www" : notifyUrl;
		orderInfo += "notify_url=" + "\"" + notifyUrl + "\"";
		
		return orderInfo;
	}
	
	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	final String getSignType(){
		return "sign_type=\"RSA\"";
	}
	
	/**
	 * orderInfo is not used; only content is signed, with the private key chosen by the same
	 * balanceListener test as buildOrderParams.
	 */
	final String signContent(final String orderInfo, final String content){
		if(null != balanceListener){
			return RsaSignUtil.sign(content, BalanceConnect.alipayPrivateKey);
		}
		return RsaSignUtil.sign(content, PayConnect.alipayPrivateKey);
	}
	
	public boolean isConfigured() {
		boolean result = false;
		String uid = null;
		String sel = null;
		//余额支付时取余额支付的商家合作id
		if(null != balanceListener){
			uid = BalanceConnect.alipayPartner;
			sel = BalanceConnect.alipaySeller;
		}else{
			uid = PayConnect.alipayPartner;
			sel = PayConnect.alipaySeller;
		}
		// True only when both partner and seller of the selected configuration are non-null and
		// non-empty; the private key and notify URL are not checked.
		if (uid != null && uid.length() > 0 && sel != null && sel.length() > 0) {
			result = true;
		}
		return result;
	}

}
