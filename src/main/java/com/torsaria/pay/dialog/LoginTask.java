/*
 * Runs a login request off the UI thread. onPreExecute shows a progress dialog, doInBackground
 * calls loginRequest, and onPostExecute passes its Boolean to handleLoginResult on the UI thread.
 * loginRequest records the token, error message and network flag in fields. handleLoginResult
 * reads them to write login preferences, call the PayCallback and, when a PayResultListener was
 * given, open the recharge dialog. Like any AsyncTask, an instance can execute only once.
 */
package com.torsaria.pay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.torsaria.pay.PayTools;
import com.torsaria.pay.StringDecoder;
import com.torsaria.pay.PayResultListener;

import org.json.JSONObject;

/**
 * 
 * 登录线程
 */
public class LoginTask extends AsyncTask {

	/** 上下文 */
	private Context context;
	/**
	 * 登录参数
	 */
	private LoginCredentials credentials;

	/** 弹出框helper */
	private LoadingDialog progressHelper;
	
	/** 用户名 */
	private String displayName;

	/**
	 * 网络是否可用
	 */
	private boolean networkAvailable = true;

	/**
	 * Optional dialog from the caller; it is dismissed after a successful login, and when it is
	 * absent a failed network check also shows a toast.
	 */
	private Dialog loadingDialog;
	private String orderNo = "";
	private String productName = "";
	private String productDesc = "";
	private float amount = 0;
	private String channel = "";
	private String extraData = "";
	private PayResultListener listener;
	
	private String errorMessage = "";

	/**
	 * 登录令牌
	 */
	private String token;

	

	private PayCallback callback;

	/***
	 * 构造方法
	 * 
	 * @param context
	 * @param credentials
	 *            登录参数
	 * @param callback
	 */
	public LoginTask(Context context, LoginCredentials credentials, PayCallback callback) {
		this.context = context;
		this.credentials = credentials;
		this.progressHelper = new LoadingDialog();
		this.progressHelper.setCancelable(true);
		this.callback = callback;
	}

	public LoginTask(Context context, Dialog loadingDialog,LoginCredentials credentials,
			final String orderNo, final String productName, final String productDesc, final String extraData,float amount,
			final String channel,PayResultListener listener, PayCallback callback) {
		this.context = context;
		this.credentials = credentials;
		this.loadingDialog = loadingDialog;
		this.orderNo = orderNo;
		this.productName = productName;
		this.productDesc = productDesc;
		this.extraData = extraData;
		this.amount = amount;
		this.channel = channel;
		this.listener = listener;
		this.progressHelper = new LoadingDialog();
		this.progressHelper.setCancelable(true);
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		this.displayName = credentials.getUserName();
		// Names over 16 characters are cut to 15 plus "...", e.g. a 20-character name becomes 18
		// characters.
		if (this.displayName.length() > 16) {
			this.displayName = this.displayName.substring(0, 15) + "...";
		}
		this.progressHelper.show(context, "\u767b\u5f55\u4e2d,\u8bf7\u7a0d\u540e...");
		super.onPreExecute();
	}

	protected Boolean loginRequest(Void... params) {
		try {
			// Network state is checked first; without a network the flag is cleared and false
			// returned, so handleLoginResult can tell an offline case from a rejected login.
			if (DisplayHelper.getInstance(context).isNetworkAvailable()) {
				JSONObject sessionJson = SessionClient.requestSessionJson(context,
						StringDecoder.decode("gzasKkBPHBqlqf9-cwqXF_vfYl6ZW_82"), credentials, StringDecoder.decode(ResourceKeys.LOGIN_ACTION));

				String statusCode = sessionJson.getString(StringDecoder.decode(ResourceKeys.STATUS));
				// The token is read before the status check, so a response without it throws
				// JSONException and ends in the catch as a failure.
				token = sessionJson.getString(StringDecoder.decode(ResourceKeys.TOKEN));
				if (statusCode.equals(StringDecoder.decode(ResourceKeys.SUCCESS_CODE))) { 
					SharedPreferences sharedPreferences = context.getSharedPreferences(StringDecoder.decode("N4sKwb1RDpPCtVRGeKhx9f_PP8CJaFg6"), Context.MODE_PRIVATE);
					String keyValue = sharedPreferences.getString(StringDecoder.decode(ResourceKeys.LOGIN_KEY), null);
					
					// On success the stored record joins user name, password and the value read
					// from preferences with commas; a null keyValue is appended as the text
					// "null".
					String creditialValIn = credentials.getUserName()+","+credentials.getPassword()+","+keyValue;
					String storeKey = StringDecoder.decode("3mtj5FCVuKnUR5Pe9YPX_T=="); 
						AccountStore accountStore = new AccountStore(context);
						accountStore.saveAccount(creditialValIn, credentials.getUserName(), storeKey, true);

					return true;
				} else {
					// The server's message is kept for display; it stays empty whenever the
					// request throws.
					errorMessage = sessionJson.getString(StringDecoder.decode(ResourceKeys.MESSAGE));
					return false;
				}
			} else {
				this.networkAvailable = false;
				return false;
			}
		} catch (Exception e) {
			// Any exception here becomes false with the network flag still true, so the user sees
			// the fallback message rather than a server one.
			e.printStackTrace();
			return false;
		}
	}
	
	
	
	/**
	 * Runs on the UI thread; callback receives code 0 with the user name and token on success, or
	 * code 1 with empty strings on every failure path.
	 */
	protected void handleLoginResult(Boolean result) {

		try {
			if (this.networkAvailable) {
				if (result) {
					// Writes the session state: user name, the password passed through
					// PayTools.getDesEncodeString with a decoded key, account id and a logged-in
					// marker, all committed synchronously.
					SharedPreferences sp = context.getSharedPreferences(StringDecoder.decode("N4sKwb1RDpPCtVRGeKhx9f_PP8CJaFg6"), Context.MODE_PRIVATE);
					SharedPreferences.Editor ep = sp.edit();
					ep.putString(StringDecoder.decode(ResourceKeys.LOGIN_USER), credentials.getUserName());
					ep.putString(StringDecoder.decode(ResourceKeys.LAST_PASSWORD), PayTools.getDesEncodeString(credentials.getPassword(), StringDecoder.decode("3mtj5FCVuKnUR5Pe9YPX_T==")));
					ep.putString(StringDecoder.decode(ResourceKeys.LOGIN_ID), credentials.getAccountId());
					ep.putString(StringDecoder.decode(ResourceKeys.LOGIN_STATE), StringDecoder.decode(ResourceKeys.LOGGED_IN));
					ep.commit();
					if(callback != null)
						callback.onLoginResult(0, credentials.getUserName(), token);
					this.progressHelper.showMessage("\u767b\u5f55\u6210\u529f...");
					// The caller's dialog is dismissed only on success, so it stays open after a
					// failed attempt.
					if(loadingDialog != null && loadingDialog.isShowing())
							loadingDialog.dismiss();
					// With a listener, login continues straight into the recharge dialog with the
					// same order data.
					if(listener != null)
						new PayDialog().showRechargeDialog(context, true, false, orderNo, productName, productDesc, extraData, amount, channel, "\u63d0\u793a", listener, null, null);
				} else {
					// An empty errorMessage means no server message was read, so the fixed
					// fallback text is shown instead.
					if("".equals(errorMessage)){
						this.progressHelper.showMessage("\u7f51\u7edc\u5f02\u5e38...");
					}else{
						this.progressHelper.showMessage(errorMessage);
					}
					if(callback != null)
						callback.onLoginResult(1, "", "");

					
				}
			} else {
				this.progressHelper.showMessage("\u7f51\u7edc\u5f02\u5e38...");
				if(callback != null)
					callback.onLoginResult(1, "", "");
				// The toast is shown only when no caller dialog was given.
				if(loadingDialog == null)
					Toast.makeText(context, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\uff01", Toast.LENGTH_LONG).show();
			
				
			}
		} catch (Exception e) {
			// An exception while handling the result, e.g. from opening the recharge dialog, is
			// reported to callback as a failure.
			if(callback != null)
				callback.onLoginResult(1, "", "");
			
		}
		
	}
	
	

	@Override
	protected void onPostExecute(Object t) {
		// The cast holds because doInBackground only ever returns the Boolean from loginRequest.
		handleLoginResult((Boolean) t);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// params are ignored; loginRequest is called with no arguments.
		return loginRequest();
	}

}
