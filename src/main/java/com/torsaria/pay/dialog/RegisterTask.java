/*
 * Background registration request that, on success, is followed by an automatic login.
 * onPreExecute shows a loading dialog, and doInBackground calls register. register checks the
 * network, sends the credentials through SessionClient, and on a success status saves the account
 * through AccountStore. onPostExecute hands the result to onRegisterResult on the UI thread, which
 * reports the outcome through the same LoadingDialog and then either starts a LoginTask or calls
 * callback.onFailure. The success flag set in the background separates a missing network from a
 * rejected or failed request.
 */
package com.torsaria.pay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.torsaria.pay.StringDecoder;
import com.torsaria.pay.PayResultListener;

import org.json.JSONObject;

public class RegisterTask extends AsyncTask<Void, Void, Boolean> {
	private Context context;
	private LoginCredentials userInfo;
	private LoadingDialog progressHelper;
	private PayCallback payInfo;
	private PayCallback2 callback;

	/**
	 * Order fields default to empty or zero; only the long constructor fills them, and they reach
	 * LoginTask only when resultListener is non-null.
	 */
	private String orderId = "";
	private int amount = 0;
	private String remark = "";
	private Dialog dialog;
	private String account = "";
	private String password = "";
	private String email = "";
	private String errorMessage = "";
	/**
	 * Left null by the short constructor, which leads to the short LoginTask form.
	 */
	private PayResultListener resultListener;

	public RegisterTask(Dialog dialog, Context context,
			LoginCredentials userInfo, PayCallback payInfo, PayCallback2 callback) {
		this.context = context;
		this.userInfo = userInfo;
		this.payInfo = payInfo;
		this.callback = callback;
		this.dialog = dialog;
		progressHelper = new LoadingDialog();
	}

	public RegisterTask(Dialog dialog, Context context,
			LoginCredentials userInfo, String account, String password,
			String email, String orderId, float amount, String remark,
			PayResultListener resultListener, PayCallback payInfo,
			PayCallback2 callback) {
		this.context = context;
		this.userInfo = userInfo;
		this.payInfo = payInfo;
		this.callback = callback;
		this.dialog = dialog;
		progressHelper = new LoadingDialog();

		this.account = account;
		this.password = password;
		this.email = email;
		this.orderId = orderId;
		// The cast truncates rather than rounds: 9.99 becomes 9.
		this.amount = (int) amount;
		this.remark = remark;
		this.resultListener = resultListener;
	}

	// false when the network was unavailable
	private boolean success = true;

	protected void onPreExecute() {
		// The loading dialog opens before the background work starts, so it stays visible for the
		// whole request; onRegisterResult reuses it to show the result.
		progressHelper.show(context, "注册中,请稍后...");
		super.onPreExecute();
	}

	protected Boolean register(Void... param) {
		try {
			// Without a network no request is made, and success=false makes onRegisterResult show
			// its network message instead of the server's.
			if (!DisplayHelper.getInstance(context).isNetworkAvailable()) {
				success = false;
				return false;
			}
			// The reply's status field is compared with a decoded success value; only an exact
			// match counts as registered.
			JSONObject jsonRegister = SessionClient.requestSessionJson(context, StringDecoder.decode("gzasKkBPHBqlqf9-cwqXF_vfYl6ZW_82"),
					userInfo, StringDecoder.decode(ResourceKeys.REGISTER_REQUEST));
			if ((jsonRegister.getString(StringDecoder.decode(ResourceKeys.STATUS))
					.equals(StringDecoder.decode(ResourceKeys.SUCCESS)))) {
				// The nickname is null when that preference is missing.
				String nickName = context.getSharedPreferences(
						StringDecoder.decode("N4sKwb1RDpPCtVRGeKhx9f_PP8CJaFg6"), 0)
						.getString(StringDecoder.decode(ResourceKeys.NICKNAME), null);
				// The saved record joins name, password and nickname with commas; with no nickname
				// stored it looks like "user01,pw1234,null".
				String encrptAccount = userInfo.getUserName() + ","
						+ userInfo.getPassword() + "," + nickName;
				new AccountStore(context).saveAccount(encrptAccount,
						userInfo.getUserName(), StringDecoder.decode("3mcl4CFZsTbJI5Jn5JJU_A=="), true);
				return true;
			} else {
				// The server's message is kept for onRegisterResult to show. If the field is
				// missing, getString throws, and the catch leaves errorMessage empty.
				errorMessage = jsonRegister.getString(StringDecoder
						.decode(ResourceKeys.MESSAGE));
			}
		} catch (Exception e) {
			// Any exception ends in false. Unless a message was already read, errorMessage stays
			// empty, and onRegisterResult then shows its generic server-error text.
			e.printStackTrace();
		}
		return false;

	}

	protected void onRegisterResult(Boolean result) {
		// Three outcomes: no network (success false), registration accepted, or request rejected
		// or failed.
		if (success) {
			if ((result != null) && (result)) {
				progressHelper.showMessage("恭喜您,注册成功...");
				// The dialog is dismissed before the login starts, although the long LoginTask
				// form still receives it.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// With a PayResultListener, LoginTask also gets the dialog, the order fields and
				// the listener; otherwise it gets only the credentials and payInfo.
				if (resultListener != null) {
					new LoginTask(context, dialog, userInfo, account,
							password, email, orderId, amount, remark,
							resultListener, payInfo).execute(new Void[0]);
				} else {
					new LoginTask(context, userInfo, payInfo)
							.execute(new Void[0]);
				}

			} else {
				// An empty errorMessage means no server message was read, for example after an
				// exception. Otherwise the message is shown with "!" appended.
				if ("".equals(errorMessage)) {
					progressHelper.showMessage("请求服务器异常...");
				} else {
					progressHelper.showMessage(errorMessage + "!");
				}
				if (callback != null) {
					callback.onFailure(userInfo.getUserName(), userInfo.getAccountId(),
							StringDecoder.decode(ResourceKeys.REGISTER_FAILED));
				}
			}
		} else {
			progressHelper.showMessage("网络异常...");
			if (callback != null) {
				callback.onFailure(userInfo.getUserName(), userInfo.getAccountId(),
						StringDecoder.decode(ResourceKeys.REGISTER_FAILED));
			}
		}
	}

	/**
	 * Runs on the worker thread; all UI work happens in onPreExecute and onPostExecute.
	 */
	protected Boolean doInBackground(Void... params) {
		return register(params);
	}

	protected void onPostExecute(Boolean result) {
		onRegisterResult(result);
	}
}
