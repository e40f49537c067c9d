package com.torsaria.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;

// 银联支付请求异步任务
class UnionPayTask extends AsyncTask<Void, Void, Boolean> {
	
	Context context;
	ProgressDialog progressDialog;
	
	String response = "";
	String errorMessage = "";
	
	String orderId = "";
	String channel = "";
	float amount = 0F;
	String notifyUrl = "";
	String returnUrl = "";
	String subject = "";
	String outTradeNo = "";
	String extraData = "";
	String nonce = "";
	String timestamp = "";
	PayResultListener listener;

	final PayConnect connect;
	
	public UnionPayTask(PayConnect connect, Context context, String orderId,
			String channel, float amount, String notifyUrl, String returnUrl,
			String subject, PayResultListener listener) {
		this.connect = connect;
		this.context = context;
		this.orderId = orderId;
		this.channel = channel;
		this.amount = amount;
		this.notifyUrl = notifyUrl;
		this.returnUrl = returnUrl;
		this.subject = subject;
		this.listener = listener;
	}
	
	@Override
	protected void onPreExecute() {
		connect.handler.post(new UnionProgressRunnable(this));

		super.onPreExecute();
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		boolean result = false;
		try {
			String connectionUrl = this.connect.cachedParams;
			if(PayTools.isNull(connectionUrl)) {
				connectionUrl = this.connect.buildParams(context);
			}
			nonce = PayStrings.createNonce();
			outTradeNo = PayTools.getOutTradeNo();
			timestamp = new SimpleDateFormat(PayStrings.decode(PayStringIds.dateFormat)).format(new Date());	
			 
			connectionUrl += PayStrings.decode(PayStringIds.timestampParam) + PayTools.getDesEncodeString(timestamp, PayStrings.decode("5qNBMgKfurbO63QyiPnRyQ=="));
			connectionUrl += PayStrings.decode(PayStringIds.nonceParam) + PayTools.getDesEncodeString(nonce, PayStrings.decode("5qNBMgKfurbO63QyiPnRyQ=="));
			connectionUrl += PayStrings.decode(PayStringIds.outTradeNoParam) + PayTools.getDesEncodeString(outTradeNo, PayStrings.decode("5qNBMgKfurbO63QyiPnRyQ=="));		
			
			connectionUrl += PayStrings.decode(PayStringIds.orderIdParam)+PayTools.getDesEncodeString(orderId, PayStrings.decode("5qNBMgKfurbO63QyiPnRyQ=="));
			connectionUrl += PayStrings.decode(PayStringIds.channelParam) + PayTools.getDesEncodeString(channel, PayStrings.decode("5qNBMgKfurbO63QyiPnRyQ=="));
			connectionUrl += PayStrings.decode(PayStringIds.amountParam) + PayTools.getDesEncodeString(amount + "", PayStrings.decode("5qNBMgKfurbO63QyiPnRyQ=="));
			connectionUrl += PayStrings.decode(PayStringIds.subjectParam) + PayTools.getDesEncodeString(subject, PayStrings.decode("5qNBMgKfurbO63QyiPnRyQ=="));
			connectionUrl += PayStrings.decode(PayStringIds.notifyUrlParam)+ URLEncoder.encode(notifyUrl, "UTF-8");
			connectionUrl += PayStrings.decode(PayStringIds.returnUrlParam)+ URLEncoder.encode(returnUrl, "UTF-8");
			
			this.response = PayConnect.httpClient.request(PayStrings.unionPayUrl(), connectionUrl);
		} catch (Exception e) {
			e.printStackTrace();
			this.errorMessage = e.getMessage();
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		handleResult(result);
	}
	
	protected void handleResult(Boolean result) {
		try {
			if(progressDialog!=null){
				progressDialog.cancel();
			}
			
			if(!PayTools.isNull(response)) {
				Document document = PayTools.buildDocument(this.response);
				if(document!=null&&document.getElementsByTagName(PayStrings.decode(PayStringIds.returnCodeTag))!=null) {
					
					String returnCode = PayTools.getNodeTrimValue(document.getElementsByTagName(PayStrings.decode(PayStringIds.returnCodeTag)));
					String returnMsg = PayTools.getNodeTrimValue(document.getElementsByTagName(PayStrings.decode(PayStringIds.returnMsgTag)));
					String resultNotifyUrl = PayTools.getNodeTrimValue(document.getElementsByTagName(PayStrings.decode(PayStringIds.notifyUrlTag)));
					String tn = PayTools.getNodeTrimValue(document.getElementsByTagName(PayStrings.decode(PayStringIds.tnTag)));
					
					if(!PayTools.isNull(returnCode)&&"0000".equals(returnCode)) {
								if(!PayTools.isNull(tn)) {
									UPPayAssistEx.startPayByJAR((Activity)context, PayActivity.class, null, null, tn, "00");
								}else {
									PayTools.showDialog(context, "提示", "提交订单失败,请重试！", 17301659);
								}
					}else {						
						if(listener!=null) {							
							listener.onPayFinish(context, orderId, Integer.parseInt(returnCode), returnMsg, 6, 0F, resultNotifyUrl);
						}							
					}
				}else{
					Toast.makeText(context, "->null", Toast.LENGTH_LONG).show();
				}						
			}else {
				PayTools.showDialog(context, "提示", "连接支付服务器失败，请重试。", 17301659);
			}			
			
		} catch(Exception e){
			e.printStackTrace();
			if(progressDialog!=null){
				progressDialog.cancel();
			}
			
			PayTools.showDialog(context, "提示", "连接支付服务器失败，请重试！", 17301659);
		}
	}
}
