/*
 * Receives WeChat SDK callbacks for a payment and forwards the outcome to a listener kept in
 * static fields. Before the response arrives, the caller must set payResultListener and
 * payViewContext and must save orderId, amount and goodsName in the PaySettings preferences.
 * onResp reads those values back, removes them and reports them together with the status.
 */
package com.torsaria.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXActivity extends Activity implements IWXAPIEventHandler{
	private IWXAPI wxApi;
	private String orderId;
	private Float amount;
	private String goodsName;
	/**
	 * Static, so it reaches the separately created activity instance; nothing here clears it, so
	 * it keeps the last caller's listener and context.
	 */
	static PayResultListener payResultListener;
	static Context payViewContext;
	
	
	public static Context getPayViewContext() {
		return payViewContext;
	}

	public static void setPayViewContext(Context payViewContext) {
		WXActivity.payViewContext = payViewContext;
	}

	public static PayResultListener getPayResultListener() {
		return payResultListener;
	}

	public static void setPayResultListener(PayResultListener payResultListener) {
		WXActivity.payResultListener = payResultListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wxApi = WXAPIFactory.createWXAPI(this, PayView.getWxappid());
		
		wxApi.handleIntent(getIntent(), this);//接收参数
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    
	    // Replaces the stored intent so getIntent returns the newest callback, then handles it the
	    // same way as onCreate.
	    setIntent(intent);
	    wxApi.handleIntent(intent, this);
	}
	
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if(resp.getType() == 5){//微信支付的回调
			String payResult = null;
			int status = -1;
			// errCode 0 maps to status 0; -1 and every other code both map to status -1 and differ
			// only in the message text.
			if (String.valueOf(resp.errCode).equals("0")) {
				payResult = "支付成功";
				status = 0;
			} else if (String.valueOf(resp.errCode).equals("-1")) {
				payResult = "支付失败";
				status = -1;
			} else {
				payResult = "用户取消";
				status = -1;
			}
			SharedPreferences pre = this.getSharedPreferences("PaySettings",Context.MODE_PRIVATE);
			pre.getString("appid", "");
			orderId = pre.getString("orderId", "");
			amount = pre.getFloat("amount", 0);
			goodsName = pre.getString("goodsName", "");
			// The stored order keys are removed once read, so a second callback for the same
			// launch reports an empty orderId and amount 0.
			SharedPreferences.Editor editor = pre.edit();
			editor.remove("orderId");
			editor.remove("amount");
			editor.remove("goodsName");
			editor.commit();
			// With no listener the stored order is still consumed and the activity is not
			// finished.
			if(getPayResultListener()!=null){
				//返回payViewContext
				WXActivity.this.finish();
				payResultListener.onPayFinish(payViewContext, orderId, status, payResult, 7, amount, goodsName);
			}
		}
	}

}
