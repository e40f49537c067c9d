/*
 * Runs one session query off the UI thread and reports the result string to a ResultCallback.
 * doInBackground calls fetchResult, which sends the credentials through SessionClient when the
 * network is available and keeps the returned field. onPostExecute then passes the Boolean outcome
 * to handleResult on the UI thread.
 */
package com.torsaria.pay.dialog;

import android.content.Context;
import android.os.AsyncTask;

import com.torsaria.pay.StringDecoder;

public class QueryTask extends AsyncTask {
	private Context context;
	private LoginCredentials request;
	private ResultCallback callback;
	private String tip;
	private String result;
	private boolean checkPassed;
	private String title;

	public QueryTask(Context context, LoginCredentials request, ResultCallback callback) {
		this.tip = "";
		this.checkPassed = true;
		this.context = context;
		this.request = request;
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		// A user name longer than 16 characters is cut to its first 15 plus "...", so a
		// 20-character name becomes 15 characters and "...", while a 16-character name is kept
		// whole.
		title = this.request.getUserName();
		if (title.length() > 16) {
			this.title = title.substring(0, 15) + "...";
		}
		super.onPreExecute();
	}

	protected Boolean fetchResult(final Void... arg0) {
		try {
			if (DisplayHelper.getInstance(context).isNetworkAvailable()) {
				result = SessionClient.requestSessionJson(context,
						StringDecoder.decode("gzasKkBPHBqlqf9-cwqXF_vfYl6ZW_82"),
						request, StringDecoder.decode(ResourceKeys.QUERY_ACTION))
						.getString(StringDecoder.decode(ResourceKeys.RESULT_FIELD));

				if (result.equals("")) {
					return false;
				}
				return true;
			} else {
				// Setting checkPassed to false marks the no-network case, and handleResult then
				// reports an empty string.
				this.checkPassed = false;
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * On success the callback gets result. With no network, an empty reply or an exception during
	 * the fetch, it gets an empty string instead.
	 */
	protected void handleResult(final Boolean success) {
		try {
			if (this.checkPassed) {
				if (success) {
					if (this.callback != null) {
						this.callback.onResult(result);
					}
				} else {
					if ("".equals(tip)) {

					}

					if (this.callback != null) {
						this.callback.onResult("");
					}
				}
			} else if (this.callback != null) {
				this.callback.onResult("");
			}
		} catch (Exception e) {
			if (this.callback != null) {
				this.callback.onResult("");
			}
		}
	}

	@Override
	protected void onPostExecute(final Object result) {
		this.handleResult((Boolean) result);
	}

	@Override
	protected Object doInBackground(final Object[] params) {
		return this.fetchResult();
	}
}
