/*
 * Creates an H5 order and opens it in a loading dialog. onPreExecute posts WxProgressRunnable to
 * show a progress dialog. doInBackground builds the encrypted parameters plus a fresh timestamp
 * and out-trade number, posts them, parses the XML reply, and returns h5url only for return code
 * "100". handleH5Url dismisses the progress dialog, shows the loading dialog with
 * WxCancelKeyListener attached, and starts a result query unless PayView is the top activity. Each
 * path of handleH5Url resets PayConnect.isPaying_WX to false.
 */
package com.torsaria.pay;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;

// 微信支付请求异步任务
class WxPayTask extends AsyncTask<Void, Void, String> {
	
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
	
	/**
	 * Generated anew on each request in doInBackground and sent DES-encoded ahead of the order
	 * fields.
	 */
	String outTradeNo = "";
	String timestamp = "";
	
	PayResultListener listener;
	
	final PayConnect connect;
	
	public WxPayTask(PayConnect connect, Context context, String orderId,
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
		connect.mainHandler.post(new WxProgressRunnable(this));
		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(Void... params) {
		try {
			// 创建h5订单， 获得支付请求地址
			String connectionUrl = this.connect.encryptedParams;			
			if(PayTools.isNull(connectionUrl)) {
				connectionUrl = this.connect.buildEncryptedParams(context);
			}
			
			outTradeNo = PayTools.getOutTradeNo();
			// The timestamp is taken at request time in the pattern decoded from
			// PayStringIds.dateFormat.
			timestamp = new SimpleDateFormat(StringDecoder.decode(PayStringIds.dateFormat)).format(new Date());			
			connectionUrl += StringDecoder.decode(PayStringIds.timestampParam) + PayTools.getDesEncodeString(timestamp, StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));	
			connectionUrl += StringDecoder.decode(PayStringIds.outTradeNoParam) + PayTools.getDesEncodeString(outTradeNo, StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
		
			
			connectionUrl += StringDecoder.decode(PayStringIds.orderIdParam)+PayTools.getDesEncodeString(orderId, StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
			connectionUrl += StringDecoder.decode(PayStringIds.channelParam) + PayTools.getDesEncodeString(channel, StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
			// The order fields are encoded the same way as in PluginPayTask; for example 9.9F is
			// sent as the text "9.9".
			connectionUrl += StringDecoder.decode(PayStringIds.amountParam) + PayTools.getDesEncodeString(amount + "", StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
			connectionUrl += StringDecoder.decode(PayStringIds.subjectParam) + PayTools.getDesEncodeString(subject, StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
			connectionUrl += StringDecoder.decode(PayStringIds.notifyUrlParam)+ URLEncoder.encode(notifyUrl, "UTF-8");
			connectionUrl += StringDecoder.decode(PayStringIds.returnUrlParam)+ URLEncoder.encode(returnUrl, "UTF-8");
			
			this.response = PayConnect.networkStateHandler.post("https://pay.example/iuuc/wxpay/directorder?", connectionUrl);	
			// An empty reply returns null, which handleH5Url treats as a connection failure.
			if(PayTools.isNull(response)) {
				return null;
			}else {				
				Document document = PayTools.buildDocument(this.response);
				if(document!=null&&document.getElementsByTagName("returncode")!=null) {
					
					String returnCode = PayTools.getNodeTrimValue(document.getElementsByTagName("returncode"));
					String returnMsg = PayTools.getNodeTrimValue(document.getElementsByTagName("returnmsg"));
					String h5Url = PayTools.getNodeTrimValue(document.getElementsByTagName("h5url"));
					PayTools.getNodeTrimValue(document.getElementsByTagName("siteorderid"));
					PayTools.getNodeTrimValue(document.getElementsByTagName("myorderid"));
					
					// Only return code "100" yields h5Url; every other code returns null and ends
					// in the retry dialog.
					if(!PayTools.isNull(returnCode)&&"100".equals(returnCode)) {
						return h5Url;
					}else {
						return null;
					}					
				}
			}			
		} catch (Exception e) {
			e.printStackTrace();
			this.errorMessage = e.getMessage();
			PayConnect.isPaying_WX = false;
			
			return null;
		}
		
		// Reached when the reply cannot be built into a document, and handled like a failed
		// request.
		return null;
	}
	
	@Override
	protected void onPostExecute(String h5Url) {
		handleH5Url(h5Url);
	}
	
	protected void handleH5Url(String h5Url) {
		try {
			// The dialog may still be null if WxProgressRunnable has not yet run on the main
			// handler.
			if(progressDialog!=null){
				progressDialog.cancel();
			}
			
			if(!PayTools.isNull(h5Url)) {
				// 在加载对话框中完成后续支付流程
				
				LoadingDialogFactory factory = new LoadingDialogFactory();
				connect.loadingDialog = factory.create(context, h5Url);		
				connect.loadingDialog.show();		
				// The key listener is attached after show(), so a Back press on the loading dialog
				// reports the cancellation through the task's listener.
				connect.loadingDialog.setOnKeyListener(new WxCancelKeyListener(this));
				
				PayConnect.isPaying_WX = false;
				
				// 当前顶层页面不是支付页面时查询支付结果
				List<ActivityManager.RunningTaskInfo> taskInfos = ((ActivityManager) context.getSystemService("activity")).getRunningTasks(1);
				if(taskInfos!=null&&taskInfos.size()>0) {
					ComponentName componentName = taskInfos.get(0).topActivity;
					if(!PayView.class.getCanonicalName().equals(componentName.getClassName())) {
						// The query passes "8", the same value WxCancelKeyListener reports as its
						// status, together with the already-cancelled progress dialog.
						connect.getPayResult(context, "https://pay.example/iuuc/resultNotify/getOrderInfo?", amount, channel, 
								orderId, notifyUrl, returnUrl, "8", progressDialog, listener);						
					}
				}
											
			}else {
				PayTools.showDialog(context, "提示", "连接支付服务器失败，请重试。", android.R.drawable.ic_dialog_info);
				PayConnect.isPaying_WX = false;
			}
		
		} catch(Exception e){
			e.printStackTrace();
			
			PayConnect.isPaying_WX = false;
			
			if(progressDialog!=null){
				progressDialog.cancel();
			}
			
			PayTools.showDialog(context, "提示", "连接支付服务器失败，请重试！", android.R.drawable.ic_dialog_info);
		}
	}


}
