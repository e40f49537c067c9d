package com.torsaria.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import com.payeco.android.plugin.PayecoPluginLoadingActivity;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.w3c.dom.Document;

// 插件支付请求异步任务
class PluginPayTask extends AsyncTask<Void, Void, Boolean> {
	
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
	PayResultListener listener;

	final PayConnect connect;
	
	public PluginPayTask(PayConnect connect, Context context, String orderId,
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
		connect.handler.post(new PluginProgressRunnable(this));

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
			
			connectionUrl += PayStrings.decode(PayStringIds.orderIdParam)+PayTools.getDesEncodeString(orderId, PayStrings.decode("5qNBMgKfurbO63QyiPnRyQ=="));
			connectionUrl += PayStrings.decode(PayStringIds.channelParam) + PayTools.getDesEncodeString(channel, PayStrings.decode("5qNBMgKfurbO63QyiPnRyQ=="));
			connectionUrl += PayStrings.decode(PayStringIds.amountParam) + PayTools.getDesEncodeString(amount + "", PayStrings.decode("5qNBMgKfurbO63QyiPnRyQ=="));
			connectionUrl += PayStrings.decode(PayStringIds.subjectParam) + PayTools.getDesEncodeString(subject, PayStrings.decode("5qNBMgKfurbO63QyiPnRyQ=="));
			connectionUrl += PayStrings.decode(PayStringIds.notifyUrlParam)+ URLEncoder.encode(notifyUrl, "UTF-8");
			connectionUrl += PayStrings.decode(PayStringIds.returnUrlParam)+ URLEncoder.encode(returnUrl, "UTF-8");
			
			this.response = PayConnect.httpClient.request(PayStrings.pluginPayUrl(), connectionUrl);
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
					
					if(!PayTools.isNull(returnCode)&&!PayTools.isNull(returnMsg)){
						if("0000".equals(returnCode)) {
							String responseString = PayTools.getNodeTrimValue(document.getElementsByTagName(PayStrings.decode(PayStringIds.pluginDataTag)));
																				
							if(!PayTools.isNull(returnMsg)) {
								responseString = URLDecoder.decode(new DesDecryptor(PayStrings.decode("5qNBMgKfurbO63QyiPnRyQ==")).decrypt(responseString), "UTF-8");
								responseString = responseString.replaceAll(PayStrings.decode(PayStringIds.pluginDataPattern), PayStrings.decode(PayStringIds.pluginDataKey));
								Intent appintent=new Intent(context,PayecoPluginLoadingActivity.class);
								appintent.putExtra(PayStrings.decode(PayStringIds.pluginDataKey), responseString);
								context.startActivity(appintent);
								
						        IntentFilter filter = new IntentFilter();		//创建IntentFilter对象
						        filter.addAction("com.wppay.bankpay.receiver");
						        context.registerReceiver(new BankPayReceiver(connect, orderId, listener, amount, resultNotifyUrl, returnUrl, channel, PayConnect.bankPayContext), filter);
							}						
				            
						}else {						
							if(listener!=null) {							
								listener.onPayFinish(context, orderId, Integer.parseInt(returnCode), returnMsg, 1, 0F, resultNotifyUrl);
							}							
						}	
					}	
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
