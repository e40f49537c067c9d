/*
 * Sends a bank-plugin pay request and launches the payment plugin. onPreExecute posts
 * PluginProgressRunnable to the main handler to show a progress dialog. doInBackground appends the
 * DES-encoded order fields and the URL-encoded callback URLs to the encrypted connection
 * parameters, then stores the server reply in response. handleResult runs on the UI thread and
 * goes by response rather than by its Boolean argument. It parses the reply as XML and then does
 * one of three things: starts PayecoPluginLoadingActivity and registers a BankPayReceiver, reports
 * the failure code to the listener, or shows a retry dialog.
 */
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
	/**
	 * Set by PluginProgressRunnable through the main handler, so it may still be null when
	 * handleResult runs; hence the null checks before cancel.
	 */
	ProgressDialog progressDialog;
	
	/**
	 * Filled by doInBackground and read by handleResult; it stays empty when the request throws,
	 * which leads to the retry dialog.
	 */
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
		connect.mainHandler.post(new PluginProgressRunnable(this));

		super.onPreExecute();
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		boolean result = false;
		try {
			// Reuses the cached encrypted base parameters, and builds them from the context only
			// when PayTools.isNull reports them missing.
			String connectionUrl = this.connect.encryptedParams;
			if(PayTools.isNull(connectionUrl)) {
				connectionUrl = this.connect.buildEncryptedParams(context);
			}
			
			connectionUrl += StringDecoder.decode(PayStringIds.orderIdParam)+PayTools.getDesEncodeString(orderId, StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
			connectionUrl += StringDecoder.decode(PayStringIds.channelParam) + PayTools.getDesEncodeString(channel, StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
			// amount + "" uses Float's text form, so 12.5F is encoded as "12.5" and 10F as "10.0".
			connectionUrl += StringDecoder.decode(PayStringIds.amountParam) + PayTools.getDesEncodeString(amount + "", StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
			connectionUrl += StringDecoder.decode(PayStringIds.subjectParam) + PayTools.getDesEncodeString(subject, StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
			// The two URLs are URL-encoded as UTF-8 instead of DES-encoded. A null URL makes
			// URLEncoder throw, and the catch then records the message in errorMessage.
			connectionUrl += StringDecoder.decode(PayStringIds.notifyUrlParam)+ URLEncoder.encode(notifyUrl, "UTF-8");
			connectionUrl += StringDecoder.decode(PayStringIds.returnUrlParam)+ URLEncoder.encode(returnUrl, "UTF-8");
			
			this.response = PayConnect.networkStateHandler.post(ServerConfig.getBankOrderUrl(), connectionUrl);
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
				// getElementsByTagName returns an empty NodeList rather than null for a missing
				// tag, so a reply without a return code passes this test and is stopped by the
				// empty-value check below.
				if(document!=null&&document.getElementsByTagName(StringDecoder.decode(PayStringIds.returnCodeTag))!=null) {
					
					String returnCode = PayTools.getNodeTrimValue(document.getElementsByTagName(StringDecoder.decode(PayStringIds.returnCodeTag)));
					String returnMsg = PayTools.getNodeTrimValue(document.getElementsByTagName(StringDecoder.decode(PayStringIds.returnMsgTag)));
					String resultNotifyUrl = PayTools.getNodeTrimValue(document.getElementsByTagName(StringDecoder.decode(PayStringIds.notifyUrlTag)));
					
					if(!PayTools.isNull(returnCode)&&!PayTools.isNull(returnMsg)){
						// "0000" is the success code. Any other non-empty code goes through
						// Integer.parseInt, so a non-numeric code throws into the catch block and
						// shows the retry dialog.
						if("0000".equals(returnCode)) {
							String responseString = PayTools.getNodeTrimValue(document.getElementsByTagName(StringDecoder.decode(PayStringIds.pluginDataTag)));
																				
							if(!PayTools.isNull(returnMsg)) {
								// The plugin payload is DES-decrypted with the same key used to
								// encode the request fields and URL-decoded as UTF-8. A regex
								// replacement then rewrites it before it is passed as the Intent
								// extra.
								responseString = URLDecoder.decode(new DesCipher(StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ==")).decrypt(responseString), "UTF-8");
								responseString = responseString.replaceAll(StringDecoder.decode(PayStringIds.pluginDataPattern), StringDecoder.decode(PayStringIds.pluginDataKey));
								Intent appintent=new Intent(context,PayecoPluginLoadingActivity.class);
								appintent.putExtra(StringDecoder.decode(PayStringIds.pluginDataKey), responseString);
								context.startActivity(appintent);
								
						        // The receiver listens for the bank-pay broadcast action and
						        // carries the order details it needs to report the result;
						        // bankPayContext keeps the context it was registered on.
						        IntentFilter filter = new IntentFilter();		//创建IntentFilter对象
						        filter.addAction("com.wppay.bankpay.receiver");
						        PayConnect.bankPayContext = context;
						        context.registerReceiver(new BankPayReceiver(connect, orderId, listener, amount, resultNotifyUrl, returnUrl, channel, PayConnect.bankPayContext), filter);
							}						
				            
						}else {						
							if(listener!=null) {							
								// On failure the listener gets the server's code, message and
								// notify URL, with status 1 and amount 0F.
								listener.onPayFinish(context, orderId, Integer.parseInt(returnCode), returnMsg, 1, 0F, resultNotifyUrl);
							}							
						}	
					}else {
						PayTools.showDialog(context, "提示", "连接支付服务器失败，请重试。", android.R.drawable.ic_dialog_info);
					}
				}						
			}else {
				PayTools.showDialog(context, "提示", "连接支付服务器失败，请重试。", android.R.drawable.ic_dialog_info);
			}			
			
		} catch(Exception e){
			e.printStackTrace();
			if(progressDialog!=null){
				progressDialog.cancel();
			}
			
			PayTools.showDialog(context, "提示", "连接支付服务器失败，请重试！", android.R.drawable.ic_dialog_info);
		}
	}
}
