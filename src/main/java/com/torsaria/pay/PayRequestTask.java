/*
 * Sends a payment request on a background thread and handles the XML reply on the UI thread. The
 * constructor stores the order fields. onPreExecute posts a runnable that is given this task.
 * doInBackground appends DES-encoded and URL-encoded fields to the connection's parameter string
 * and posts it, keeping the reply in response. onPostExecute calls showResult, which closes
 * progressDialog, reads the code and message tags, and then either starts PayRequestTask2 or
 * reports through the PaymentStarter callback or a dialog.
 */
package com.torsaria.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.torsaria.pay.dialog.PaymentStarter;

import java.net.URLEncoder;

import org.w3c.dom.Document;

class PayRequestTask extends AsyncTask<Void, Integer, Boolean> {
    /**
     * Shared connection that supplies the cached parameter string, the device id and the static
     * network handler; it is also passed on to PayRequestTask2.
     */
    final PayConnect payConnect;
    Context context;
    String response; // 服务器返回内容
    ProgressDialog progressDialog; // 进度框
    PaymentStarter callback; // 回调

    String payMethod; // 支付平台标识
    String productName; // 商品名称
    float amount; // 金额
    String extraInfo; //商户自定义数据
    String remark; // 备注
    String channel; // 支付渠道

    /**
     * Set only from a caught exception in doInBackground; showResult never reads it, so a failed
     * request reaches the user as an empty response.
     */
    String errorMessage;

    /**
     * 发起支付请求
     */
    public PayRequestTask(PayConnect connect, Context context, String payMethod, String productName, float amount,
                          String extraInfo, String remark, String channel, PaymentStarter callback) {
        // Defaults are assigned first and then overwritten by the arguments, so a null argument
        // still leaves the field null rather than empty.
        this.payConnect = connect;
        this.response = "";
        this.payMethod = "";
        this.productName = "";
        this.amount = 0.0f;
        this.extraInfo = "";
        this.remark = "";
        this.channel = "";
        this.errorMessage = "";

        this.context = context;
        this.payMethod = payMethod;
        this.productName = productName;
        this.amount = amount;
        this.extraInfo = extraInfo;
        this.remark = remark;
        this.channel = channel;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        // The Handler is bound to the thread running onPreExecute, which for AsyncTask is the UI
        // thread, so the runnable runs there after this method returns.
        new Handler().post(new PayRequestPreExecuteRunnable(this));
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
            // Reuses the string cached on payConnect and builds it from the context only when
            // PayTools.isNull reports it missing.
            if (PayTools.isNull(paramStr)) paramStr = this.payConnect.buildEncryptedParams(context);
            /**
             * 组合参数
             */
            paramStr = paramStr + StringDecoder.decode(StringKeys.PARAM_PAY_NAME) + PayTools.getDesEncodeString(PayConnect.PAY_NAME, StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
            // Each field is appended as a decoded key followed by its value, DES-encoded with the
            // same key. The amount goes through float-to-string concatenation, so 12.5f is sent as
            // "12.5" and 10f as "10.0"; it is sent again further down under the price key.
            paramStr = paramStr + StringDecoder.decode(StringKeys.PARAM_PRODUCT_NAME) + PayTools.getDesEncodeString(productName, StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
            paramStr = paramStr + StringDecoder.decode(StringKeys.PARAM_AMOUNT) + PayTools.getDesEncodeString(amount + "", StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
            // Pay type and SDK version are fixed literals and do not come from the constructor.
            paramStr = paramStr + StringDecoder.decode(StringKeys.PARAM_PAY_TYPE) + PayTools.getDesEncodeString("5", StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
            paramStr = paramStr + StringDecoder.decode(StringKeys.PARAM_SDK_VERSION) + PayTools.getDesEncodeString("3", StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
            paramStr = paramStr + StringDecoder.decode(StringKeys.PARAM_PAY_METHOD) + PayTools.getDesEncodeString(payMethod, StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
            paramStr = paramStr + StringDecoder.decode(StringKeys.PARAM_DEVICE_ID) + PayTools.getDesEncodeString(payConnect.deviceIdCache, StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
            paramStr = paramStr + StringDecoder.decode(StringKeys.PARAM_CHANNEL) + PayTools.getDesEncodeString(channel, StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
            paramStr = paramStr + StringDecoder.decode(StringKeys.PARAM_PRICE) + PayTools.getDesEncodeString(amount + "", StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
            // extraInfo and remark are URL-encoded as UTF-8 instead of DES-encoded. A null value
            // makes URLEncoder throw, which lands in the catch and leaves response empty.
            paramStr = paramStr + StringDecoder.decode(StringKeys.PARAM_EXTRA_INFO) + URLEncoder.encode(extraInfo, "UTF-8");
            paramStr = paramStr + StringDecoder.decode(StringKeys.PARAM_REMARK) + URLEncoder.encode(remark, "UTF-8");

            /**
             * 提交请求有返回
             */
            this.response = PayConnect.networkStateHandler.post(ServerConfig.getPayRecordUrl(), paramStr);
        } catch (Exception e) {
            // Any failure, whether while building the parameters or while posting, leaves response
            // at its initial empty string, so showResult reports a connection failure.
            e.printStackTrace();
            this.errorMessage = e.getMessage();
        }
        return retValue;
    }

    /**
     * 显示返回信息
     *
     * @param result
     */
    protected void showResult(Boolean result) {
        try {
            // The progress dialog is dismissed before any outcome is shown, so it never stays
            // above the toast or dialog that follows.
            if (progressDialog != null) progressDialog.cancel();

            // 判断返回消息
            if (!PayTools.isNull(response)) {
                Document document = PayTools.buildDocument(this.response);
                if (document != null && (document.getElementsByTagName(StringDecoder.decode(StringKeys.TAG_CODE)) != null || document.getElementsByTagName(StringDecoder.decode(StringKeys.TAG_RESULT_CODE)) != null)) {
                    // The code is read from the first tag and falls back to the alternative result
                    // tag; when the fallback is used, its value is also shown as a toast.
                    String resultCode = PayTools.getNodeTrimValue(document.getElementsByTagName(StringDecoder.decode(StringKeys.TAG_CODE)));
                    if (PayTools.isNull(resultCode)) {
                        resultCode = PayTools.getNodeTrimValue(document.getElementsByTagName(StringDecoder.decode(StringKeys.TAG_RESULT_CODE)));
                        Toast.makeText(context, resultCode, Toast.LENGTH_SHORT).show();
                    }
                    String resultMsg = PayTools.getNodeTrimValue(document.getElementsByTagName(StringDecoder.decode(StringKeys.TAG_MESSAGE)));
                    if (PayTools.isNull(resultMsg)) resultMsg = PayTools.getNodeTrimValue(document.getElementsByTagName(StringDecoder.decode(StringKeys.TAG_RESULT_MSG)));
                    String out_trade_no = PayTools.getNodeTrimValue(document.getElementsByTagName("pay_uuid"));
                    if (PayTools.isNull(out_trade_no)) out_trade_no = PayTools.getNodeTrimValue(document.getElementsByTagName("pay_uuid"));

                    // Both code and message must be present; otherwise the reply counts as a
                    // server failure even though the XML parsed.
                    if (!PayTools.isNull(resultCode) && !PayTools.isNull(resultMsg)) {
                        // 特定返回码时继续发起后续支付请求
                        if (StringDecoder.decode(StringKeys.CODE_PROCEED).equals(resultCode)) {
                            // On the proceed code, the pay_uuid order id, the configured app id
                            // and extraInfo go to a second task, and the callback is handed over
                            // to it rather than called here.
                            PayRequestTask2 payRequestTask2 = new PayRequestTask2(payConnect, context, callback, out_trade_no, payMethod, PayConnect.configAppId, extraInfo);
                            payRequestTask2.execute(new Void[0]);
                        } else {
                            // Any other code is reported to the callback with the server message
                            // and an amount of zero.
                            if (callback != null) callback.onRechargeResult(context, payMethod, 11, resultMsg, 5, 0.0f, extraInfo);
                            else PayTools.showDialog(context, "提示", "无法回调，请重试。", android.R.drawable.ic_dialog_info);
                        }
                    } else {
                        PayTools.showDialog(context, "提示", "请求支付服务器失败，请重试。", android.R.drawable.ic_dialog_info);
                    }
                } else {
                    Toast.makeText(context, "document is null", Toast.LENGTH_SHORT).show();
                }
            } else {
                PayTools.showDialog(context, "提示", "连接支付服务器失败，请重试。", android.R.drawable.ic_dialog_info);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Parsing or UI errors close the dialog again and show the generic connection-failure
            // message.
            if (progressDialog != null) progressDialog.cancel();
            PayTools.showDialog(context, "提示", "连接支付服务器失败，请重试！", android.R.drawable.ic_dialog_info);
        }
    }

    protected void onPostExecute(Boolean result) {
        // Runs on the UI thread, which showResult needs for its toasts and dialogs and for
        // starting PayRequestTask2.
        showResult(result);
    }

}
