/*
 * Creates a WeChat Pay order and hands it to the WeChat app. The background step posts the
 * encrypted base parameters plus a timestamp, a new trade number and the order fields to the
 * WeChat order URL. On the main thread it saves pay method, amount and extra info to shared
 * preferences, then parses the XML reply. When both return_code and result_code equal
 * SUCCESS_CODE, it builds a PayReq from the reply fields and sends it through IWXAPI. Before
 * sending, it passes the listener and context to WXActivity's static setters. A connecting dialog
 * is posted before the work and cancelled when the result is shown.
 */
package com.torsaria.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;

class WeChatPayTask extends AsyncTask<Void, Integer, Boolean> {
    final PayConnect payConnect;
    Context context;
    /**
     * Raw XML reply; it stays empty when the post throws, which showResult treats as a connection
     * failure.
     */
    String response;
    ProgressDialog progressDialog; // 进度框
    PayResultListener resultListener; // 回调

    String payMethod; // 支付平台标识
    String productName; // 商品名称
    float amount; // 金额
    String extraInfo; //商户自定义数据
    String remark; // 备注
    String channel; // 支付渠道
    /**
     * Generated anew in each doInBackground run and sent DES-encoded.
     */
    String outTradeNo; // 支付订单号
    String deviceInfo;
    String timeStamp; // 时间戳

    /**
     * Holds the last exception message from doInBackground; showResult never reads it.
     */
    String errorMessage;

    /**
     * 发起支付请求
     */
    public WeChatPayTask(PayConnect connect, Context context, String payMethod, String productName, float amount,
                         String extraInfo, String remark, String channel, PayResultListener resultListener) {
        this.payConnect = connect;
        // Defaults are set first and then overwritten by the arguments, so null arguments end up
        // as null fields.
        this.response = "";
        this.payMethod = "";
        this.productName = "";
        this.amount = 0.0f;
        this.extraInfo = "";
        this.remark = "";
        this.channel = "";
        this.outTradeNo = "";
        this.deviceInfo = "";
        this.timeStamp = "";
        this.errorMessage = "";

        this.context = context;
        this.payMethod = payMethod;
        this.productName = productName;
        this.amount = amount;
        this.extraInfo = extraInfo;
        this.remark = remark;
        this.channel = channel;
        this.resultListener = resultListener;
    }

    @Override
    protected void onPreExecute() {
        // Dialog creation is posted to the main handler through ShowConnectingDialog.
        payConnect.mainHandler.post(new ShowConnectingDialog(this));
        super.onPreExecute();
    }

    /**
     * @param params 无
     * @return 始终为 false，请求结果保存在 response 中
     */
    protected Boolean doInBackground(Void... params) {
        boolean retVal = false;
        try {
            // Cached encrypted parameters are reused when non-empty, otherwise they are built from
            // context.
            String paramStr = payConnect.encryptedParams;
            if (PayTools.isNull(paramStr))
                paramStr = payConnect.buildEncryptedParams(context);
            // Unlike UnionPayTask, no nonce is generated or sent here; the nonce placed in PayReq
            // comes from the server reply.
            this.outTradeNo = PayTools.getOutTradeNo();
            SimpleDateFormat simpleformat = new SimpleDateFormat(StringDecoder.decode(StringKeys.DATE_FORMAT));
            this.timeStamp = simpleformat.format(new Date());

            // Each PARAM_ constant supplies the parameter prefix, followed by the value
            // DES-encoded with one fixed key string.
            paramStr += StringDecoder.decode(StringKeys.PARAM_TIME_STAMP) + PayTools.getDesEncodeString(timeStamp, StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
            paramStr += StringDecoder.decode(StringKeys.PARAM_OUT_TRADE_NO) + PayTools.getDesEncodeString(outTradeNo, StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
            paramStr = paramStr + StringDecoder.decode(StringKeys.PARAM_PAY_METHOD) + PayTools.getDesEncodeString(payMethod, StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
            paramStr = paramStr + StringDecoder.decode(StringKeys.PARAM_PRODUCT_NAME) + PayTools.getDesEncodeString(productName, StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
            // Float.toString formatting applies, so 9.9 is sent as "9.9" and 30 as "30.0".
            paramStr = paramStr + StringDecoder.decode(StringKeys.PARAM_AMOUNT) + PayTools.getDesEncodeString(amount + "", StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
            paramStr += StringDecoder.decode(StringKeys.PARAM_PAY_CHANNEL) + PayTools.getDesEncodeString(channel, StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
            // Only extraInfo and remark are URL-encoded as UTF-8; a null in either makes
            // URLEncoder throw, which the catch turns into an empty response.
            paramStr += StringDecoder.decode(StringKeys.PARAM_EXTRA_INFO) + URLEncoder.encode(extraInfo, "UTF-8");
            paramStr += StringDecoder.decode(StringKeys.PARAM_REMARK) + URLEncoder.encode(remark, "UTF-8");

            // If this throws, response keeps its initial empty value.
            this.response = PayConnect.networkStateHandler.post(ServerConfig.getWeChatPayOrderUrl(), paramStr);
        } catch (Exception e) {
            e.printStackTrace();
            this.errorMessage = e.getMessage();
        }
        return retVal;
    }

    protected void showResult(Boolean result) {
        try {
            if (progressDialog != null)
                progressDialog.cancel();
            if (!PayTools.isNull(response)) {
            	// The full server reply is written to the log at error level on every non-empty
            	// response.
            	Log.e(" responseresponse",response);
				// Mode 0 is MODE_PRIVATE; the preferences are written before the reply is parsed,
				// so they change even when the order fails or the XML is malformed.
				SharedPreferences sp = this.context.getSharedPreferences(StringDecoder.decode(StringKeys.PREFS_NAME), 0);
				// 存本地
		    	SharedPreferences.Editor editorc = sp.edit();        		
				editorc.putString(StringDecoder.decode(StringKeys.PREF_PAY_METHOD), payMethod);
				editorc.putFloat(StringDecoder.decode(StringKeys.PREF_AMOUNT), amount);   
				editorc.putString(StringDecoder.decode(StringKeys.PREF_EXTRA_INFO), extraInfo);
				// commit writes synchronously on the main thread, so the values are on disk before
				// WeChat is opened.
				editorc.commit();				
                Document document = PayTools.buildDocument(response);
                // Only the TAG_WX_RESPONSE check chooses between processing and the toast; the
                // individual tags are then read from the whole document.
                if (document != null && document.getElementsByTagName(StringDecoder.decode(StringKeys.TAG_WX_RESPONSE)) != null) {
                    String errCode = PayTools.getNodeTrimValue(document.getElementsByTagName(StringDecoder.decode(StringKeys.TAG_RETURN_CODE)));                    
                    String errDes = PayTools.getNodeTrimValue(document.getElementsByTagName(StringDecoder.decode(StringKeys.TAG_RETURN_MSG)));
                    if (PayTools.isNull(errDes))
                        errDes = PayTools.getNodeTrimValue(document.getElementsByTagName(StringDecoder.decode(StringKeys.TAG_RETURN_MSG)));
                    String result_code = PayTools.getNodeTrimValue(document.getElementsByTagName(StringDecoder.decode(StringKeys.TAG_RESULT_CODE)));
                    // Both codes must equal SUCCESS_CODE; otherwise the return message is shown in
                    // a dialog and the listener is not called.
                    if (errCode.equals(StringDecoder.decode(StringKeys.SUCCESS_CODE)) && result_code.equals(StringDecoder.decode(StringKeys.SUCCESS_CODE))) {
                        // 成功状态
                        String prepayId = PayTools.getNodeTrimValue(document.getElementsByTagName(StringDecoder.decode(StringKeys.TAG_PREPAY_ID)));
                        String appId = PayTools.getNodeTrimValue(document.getElementsByTagName(StringDecoder.decode(StringKeys.TAG_APP_ID)));
                        String partnerId = PayTools.getNodeTrimValue(document.getElementsByTagName(StringDecoder.decode(StringKeys.TAG_PARTNER_ID)));
                        String packageValue = PayTools.getNodeTrimValue(document.getElementsByTagName(StringDecoder.decode(StringKeys.TAG_PACKAGE)));
                        String noncestr = PayTools.getNodeTrimValue(document.getElementsByTagName(StringDecoder.decode(StringKeys.TAG_NONCE_STR)));
                        String timestamp = PayTools.getNodeTrimValue(document.getElementsByTagName(StringDecoder.decode(StringKeys.TAG_TIME_STAMP)));
                        String sign = PayTools.getNodeTrimValue(document.getElementsByTagName(StringDecoder.decode(StringKeys.TAG_SIGN)));
                        
                        // appId is stored under the TAG_APP_ID key only when non-empty; otherwise
                        // any earlier stored value is kept.
                        if(!PayTools.isNull(appId)){
                        	// 本地存储appId
        		    	          SharedPreferences.Editor editor2 = sp.edit();    		       		
        		    	          editor2.putString(StringDecoder.decode(StringKeys.TAG_APP_ID), appId);                
        		    	          editor2.commit();        	
                         }        		            
                        // The API is created with signature checking off and registers appId with
                        // the WeChat client before the request is sent.
                        IWXAPI msgApi = WXAPIFactory.createWXAPI(context, appId, false);
                        msgApi.registerApp(appId);

                        PayReq req = new PayReq();
                        req.appId = appId;
                        req.partnerId = partnerId;
                        req.prepayId = prepayId;
                        req.packageValue = packageValue;
                        req.nonceStr = noncestr;
                        req.timeStamp = timestamp; 
                        req.sign = sign;
                        
                		// Listener and context are handed to WXActivity through static setters
                		// before sendReq, so both are set before WeChat opens.
                		WXActivity.setPayResultListener(resultListener);
                		WXActivity.setPayViewContext(context);
	    				// If sendReq returns false, a dialog is shown and the listener is not
	    				// called.
	    				if (!msgApi.sendReq(req))
	    					PayTools.showDialog(context, "提示", "提交订单失败", android.R.drawable.ic_dialog_info);
	    			}
                    else {                        
                        // errDes comes from the reply's return message and may be empty, which
                        // gives an empty dialog body.
                        PayTools.showDialog(context, "提示", errDes, android.R.drawable.ic_dialog_info);
                    }
                } else {
                    // document is null
                    Toast.makeText(context, "->null", Toast.LENGTH_LONG).show();
                }
            } else {
                // Covers a failed or thrown request; no preferences are written on this path.
                PayTools.showDialog(context, "提示", "连接支付服务器失败，请重试。", android.R.drawable.ic_dialog_info);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Cancelled again because the exception may have come before the first cancel ran.
            if (progressDialog != null)
                progressDialog.cancel();
            PayTools.showDialog(context, "提示", "连接支付服务器失败，请重试！", android.R.drawable.ic_dialog_info);
        }
    }

    protected void onPostExecute(Boolean result) {
        // Runs on the main thread, so the dialogs, preferences and the WeChat call in showResult
        // need no extra posting.
        showResult(result);
    }

}
