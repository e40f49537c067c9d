/*
 * Sends one HTTP request through PayTools.getHttpResponse and returns the body as text, or null
 * when nothing comes back.
 */
package com.torsaria.pay;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class HttpHelper {
	private Context context;

	public HttpHelper(Context context) {
		this.context = context;
	}

	public HttpHelper() {
	}

	private boolean loading = false;

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	private static final String TAG = StringDecoder.decode(StringKeys.httpTag);
	public static String lastResult = "";

	/**
	 * Appends content directly to address to form the whole URL and sends an empty parameter list;
	 * any exception is printed and swallowed, so callers see null for both a failed call and a
	 * missing response.
	 */
	public String post(String address, String content) {
		String result = null;
		try {
			String url = address + content;
			ArrayList parameters = new ArrayList();

			HttpResponse response = (HttpResponse) new PayTools(context).getHttpResponse(url,
					parameters, null)[0];
			if (response != null) {
				result = EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
