/*
 * Submits a UnionPay payment order. The background step appends a timestamp, a nonce, a new trade
 * number and encoded order fields to the connection's encrypted parameters and posts them to the
 * UnionPay order URL. On the main thread showResult parses the XML reply: a success code with
 * order info launches the UnionPay plugin, and other codes go to the pay listener. A progress
 * runnable is posted to the main handler before the work, and progressDialog is cancelled when the
 * result is shown.
 */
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

class UnionPayTask extends AsyncTask<Void, Integer, Boolean> {
    final PayConnect payConnect;
    Context context;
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
     * Generated anew in each doInBackground run and sent DES-encoded; it is not reported back to
     * the listener here.
     */
    String outTradeNo; // 支付订单号
    String deviceInfo;
    String nonceStr; // 随机字符串
    String timeStamp; // 时间戳

    /**
     * Holds the last exception message from doInBackground; showResult never reads it.
     */
    String errorMessage;

    /**
     * 发起支付请求
     */
    public UnionPayTask(PayConnect connect, Context context, String payMethod, String productName, float amount,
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
        this.nonceStr = "";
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
        // Dialog creation is posted to the main handler rather than done inline in onPreExecute.
        this.payConnect.mainHandler.post(new UnionProgressRunnable(this));
        super.onPreExecute();
    }

    /**
     * @param params 无
     * @return 始终为 false，请求结果保存在 response 中
     */
    protected Boolean doInBackground(Void... params) {
        boolean retValue = false;
        try {
            /**
             * 获取加密串
             */
            String paramStr = this.payConnect.encryptedParams;
            // Cached encrypted parameters are reused when non-empty, otherwise they are built from
            // context.
            if (PayTools.isNull(paramStr))
                paramStr = payConnect.buildEncryptedParams(context);

            // The nonce is 16 random lowercase letters or digits from
            // StringDecoder.createNonceStr.
            nonceStr = StringDecoder.createNonceStr();
            this.outTradeNo = PayTools.getOutTradeNo();
            SimpleDateFormat simpleformat = new SimpleDateFormat(StringDecoder.decode(StringKeys.DATE_FORMAT));
            this.timeStamp = simpleformat.format(new Date());
            /**
             * 组合参数
             */

            paramStr += StringDecoder.decode(StringKeys.PARAM_TIME_STAMP) + PayTools.getDesEncodeString(timeStamp, StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
            paramStr += StringDecoder.decode(StringKeys.PARAM_NONCE_STR) + PayTools.getDesEncodeString(nonceStr, StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
            paramStr += StringDecoder.decode(StringKeys.PARAM_OUT_TRADE_NO) + PayTools.getDesEncodeString(outTradeNo, StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
            paramStr += StringDecoder.decode(StringKeys.PARAM_PAY_METHOD) + PayTools.getDesEncodeString(payMethod, StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
            paramStr += StringDecoder.decode(StringKeys.PARAM_PRODUCT_NAME) + PayTools.getDesEncodeString(productName, StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
            // Float.toString formatting applies, so an amount of 12.5 is sent as "12.5" and 6 as
            // "6.0".
            paramStr += StringDecoder.decode(StringKeys.PARAM_AMOUNT) + PayTools.getDesEncodeString(amount + "", StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
            paramStr += StringDecoder.decode(StringKeys.PARAM_PAY_CHANNEL) + PayTools.getDesEncodeString(channel, StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
            // A null extraInfo or remark makes URLEncoder.encode throw; the catch leaves response
            // empty, so showResult shows the connection-failure dialog.
            paramStr += StringDecoder.decode(StringKeys.PARAM_EXTRA_INFO) + URLEncoder.encode(extraInfo, "UTF-8");
            paramStr += StringDecoder.decode(StringKeys.PARAM_REMARK) + URLEncoder.encode(remark, "UTF-8");

            /**
             * 提交请求有返回
             */
            this.response = PayConnect.networkStateHandler.post(ServerConfig.getUnionPayOrderUrl(), paramStr);
        } catch (Exception e) {
            e.printStackTrace();
            this.errorMessage = e.getMessage();
        }
        return retValue;
    }

    protected void showResult(Boolean result) {
        try {
            if (progressDialog != null)
                progressDialog.cancel();
            // An empty response means the request failed or threw, and it is shown as a
            // connection-failure dialog with no listener call.
            if (!PayTools.isNull(response)) {
                Document document = PayTools.buildDocument(response);
                if (document != null && document.getElementsByTagName(StringDecoder.decode(StringKeys.TAG_CODE)) != null) {
                    String errCode = PayTools.getNodeTrimValue(document.getElementsByTagName(StringDecoder.decode(StringKeys.TAG_CODE)));
                    String errDes = PayTools.getNodeTrimValue(document.getElementsByTagName(StringDecoder.decode(StringKeys.TAG_MESSAGE)));
                    String des = PayTools.getNodeTrimValue(document.getElementsByTagName(StringDecoder.decode(StringKeys.TAG_DESCRIPTION)));
                    String orderInfo = PayTools.getNodeTrimValue(document.getElementsByTagName(StringDecoder.decode(StringKeys.TAG_ORDER_INFO)));

                    // errCode 0000 with non-empty order info launches the plugin, 0000 without
                    // order info shows a dialog, and any other code reaches the listener.
                    if (!PayTools.isNull(errCode) && "0000".equals(errCode)) {
                        // 成功状态，判断是否正确返回订单信息
                        if (!PayTools.isNull(orderInfo)) {
                            // 调用銀聯控件
                            UPPayAssistEx.startPayByJAR((Activity) context, PayActivity.class, null, null, orderInfo, "00");
                             // 00代表接入生产环境
                        } else {
                            // The listener is not notified on this path.
                            PayTools.showDialog(context, "提示", "提交订单失败,请重试！", android.R.drawable.ic_dialog_info);
                        }
                    } else {
                        // 失败状态，回调通知
                        if (resultListener != null)
                            resultListener.onPayFinish(context, payMethod, Integer.parseInt(errCode), errDes, 6, 0.0f, des);
                    }
                } else {
                    // document is null
                    Toast.makeText(context, "->null", Toast.LENGTH_LONG).show();
                }
            } else {
                PayTools.showDialog(context, "提示", "连接支付服务器失败，请重试。", android.R.drawable.ic_dialog_info);
            }
        } catch (Exception e) {
            // Any parse or launch failure lands here; cancelling again covers an exception thrown
            // before the first cancel.
            e.printStackTrace();
            if (progressDialog != null) progressDialog.cancel();
            PayTools.showDialog(context, "提示", "连接支付服务器失败，请重试！", android.R.drawable.ic_dialog_info);
        }
    }

    protected void onPostExecute(Boolean result) {
        // Runs on the main thread, so dialogs, toasts and the plugin launch in showResult need no
        // extra posting.
        showResult(result);
    }

}
