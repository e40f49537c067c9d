/*
 * Polls the server for an order's payment status in the background, then on the main thread turns
 * the XML reply into a listener callback or a follow-up dialog. doInBackground appends the encoded
 * order id and pay type to PayConnect's shared parameters and repeats the post until it gets a
 * reply that is neither empty nor "0". It leaves the last reply in response. handleStatus reads
 * that field and dispatches on resultCode: "1" compares the card amount with the requested amount,
 * "5" opens the recharge dialog, and any other code is reported with code 11. The caller supplies
 * the progress dialog, and this task cancels it.
 */
package com.torsaria.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.torsaria.pay.dialog.PayDialog2;
import com.torsaria.pay.dialog.PayDialog;

import org.w3c.dom.Document;

class PayStatusQueryTask extends AsyncTask<Void, String, Boolean> {
	ProgressDialog progressDialog;
	Context context;
	String response = "", orderId = "", userId = "", payType = "";
	final PayConnect payConnect;
	PayResultListener resultListener;
	int i = 0;
	float amount = 0f;
	String goodsName = "", goodsDesc = "";

	public PayStatusQueryTask(PayConnect payConnect, float amount, String userId, Context context, String orderId, String goodsName,
			String goodsDesc, String payType, ProgressDialog progressDialog, PayResultListener resultListener) {
		super();
		this.payConnect = payConnect;
		this.context = context;
		this.orderId = orderId;
		this.userId = userId;
		this.amount = amount;
		this.goodsDesc = goodsDesc;
		this.goodsName = goodsName;
		this.payType = payType;
		this.progressDialog = progressDialog;
		this.resultListener = resultListener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			String url = payConnect.encryptedParams;
			if (PayTools.isNull(url)) {
				url = payConnect.buildEncryptedParams(context);
			}
			url += "&order_id=" + PayTools.getDesEncodeString(orderId, "12345678");
			url += "&pay_type=" + PayTools.getDesEncodeString(payType + "", "12345678");

			// Poll the server with growing delays until it returns a status
			for (i = 0; i < 20; i++) {
				try {
					// A failed attempt resets response to "", so an exception counts the same as
					// an empty answer and polling continues.
					response = PayConnect.networkStateHandler.post(ServerConfig.getPayStatusUrl(), url);
				} catch (Exception e) {
					response = "";
					e.printStackTrace();
				}
				// An empty reply or the literal "0" means no status yet; anything else ends the
				// loop.
				if (!PayTools.isNull(response) && !"0".equals(response)) {
					break;
				}
				// Delays are 5 s for attempts 0–4, 10 s for 5–9 and 20 s for 10–19. The sleep also
				// runs after the last failed attempt, so a full run sleeps 25 + 50 + 200 = 275 s.
				if (i < 5) {
					Thread.sleep(5000);
				} else if (i < 10) {
					Thread.sleep(10000);
				} else {
					Thread.sleep(20000);
				}
			}

		} catch (Exception e) {
			// Also catches InterruptedException from the sleeps, which ends polling with whatever
			// response holds at that moment.
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		handleStatus(result);
	}

	protected void handleStatus(Boolean result) {
		try {
			// Same test as the loop exit; if all 20 attempts failed, the user only sees the
			// "failed to get payment status" toast.
			if (!PayTools.isNull(response) && !"0".equals(response)) {

				Document doc = PayTools.buildDocument(response);
				if (doc != null && doc.getElementsByTagName("order_id") != null) {

					String orderId = PayTools.getNodeTrimValue(doc.getElementsByTagName("order_id"));
					String paydStatus = PayTools.getNodeTrimValue(doc.getElementsByTagName("resultCode"));
					String paydMessage = PayTools.getNodeTrimValue(doc.getElementsByTagName("resultString"));

					String moneyPaidByApp = PayTools.getNodeTrimValue(doc.getElementsByTagName("pay_bill"));
					String goodsName = PayTools.getNodeTrimValue(doc.getElementsByTagName("Goods_Name"));

					String moneyPaidByCard = PayTools.getNodeTrimValue(doc.getElementsByTagName("card_bill"));
					// pay_bill is parsed for every status except "5", and card_bill only for "1".
					// A missing or non-numeric value throws, and the catch then just cancels the
					// progress dialog.
					float money = 0f, money_card = 0f;
					if (!"5".equals(paydStatus)) {
						money = Float.parseFloat(moneyPaidByApp);
					}
					if ("1".equals(paydStatus)) {
						money_card = Float.parseFloat(moneyPaidByCard);
					}

					if ("1".equals(paydStatus)) {
						if (progressDialog != null) {
							progressDialog.cancel();
						}
						// Exact float comparison: a requested amount of 10.0 and a card_bill of
						// "10.00" parse equal and report success code 0 with the pay_bill amount.
						if (this.amount == money_card) {
							resultListener.onPayFinish(context, orderId, 0, paydMessage, Integer.parseInt(payType), money, goodsName);

						} else {
							// Only a card amount greater than the requested amount opens
							// PayDialog2, with both amounts passed in.
							if (money_card > this.amount) {
								// An empty PayConnect.PAY_NAME selects false for PayDialog2's
								// second argument, otherwise true; all other arguments are
								// identical.
								if (PayTools.isNull(PayConnect.PAY_NAME)) {
									new PayDialog2().show(context, false, orderId, paydStatus, paydMessage,
											"3", money_card, this.amount, goodsName, resultListener, PayView.getLoginResultListener(),
											PayView.getRegistResultListener());
								} else {

									new PayDialog2().show(context, true, orderId, paydStatus, paydMessage,
											"3", money_card, this.amount, goodsName, resultListener, PayView.getLoginResultListener(),
											PayView.getRegistResultListener());
								}

							}
						}

					} else if ("5".equals(paydStatus)) {
						// 未付款
						if (progressDialog != null) {
							progressDialog.cancel();
						}
						// The status-"5" dialog uses the pay_bill amount, and PAY_NAME chooses its
						// second argument the same way as above.
						if (PayTools.isNull(PayConnect.PAY_NAME)) {
							new PayDialog().showRechargeDialog(context, false, true, orderId, "12", "未支付！", "3", money, goodsName, "支付失败",
									resultListener, PayView.getLoginResultListener(), PayView.getRegistResultListener());
						} else {

							new PayDialog().showRechargeDialog(context, true, true, orderId, "12", "未支付！", "3", money, goodsName, "支付失败",
									resultListener, PayView.getLoginResultListener(), PayView.getRegistResultListener());
						}
					} else {
						if (progressDialog != null) {
							progressDialog.cancel();
						}
						if (resultListener != null) {
							// payType must be a numeric string here, or parseInt throws into the
							// catch.
							resultListener.onPayFinish(context, orderId, 11, paydMessage, Integer.parseInt(payType), 0f, goodsName);
						}

					}
				}
			} else {
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				Toast.makeText(context, "获取支付状态失败", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			e.printStackTrace();
		}
	}
}
