package com.torsaria.pay.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.torsaria.pay.KeyResolver;
import com.torsaria.pay.PayConnect;
import com.torsaria.pay.PayTools;
import com.torsaria.pay.ResourceKeys;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionClient {

	public static JSONObject requestSessionJson(Context context, String url,
			LoginCredentials credentials, String method) throws JSONException, IOException {
		String sessionResponse = requestSession(
				context, url, credentials, method);
		return new JSONObject(sessionResponse);
	}

	public static String requestSession(Context context, String url,
			LoginCredentials credentials, String method) throws IOException {
		SharedPreferences prefs = context.getSharedPreferences(
				StringCodec.decode("N4sKwb1RDpPCtVRGeKhx9f_PP8CJaFg6"), 0);
		String lastLoginUdid = prefs.getString("last_login_udid", null);
		String info = null;
		if (KeyResolver.resolve(ResourceKeys.ACTION_LOGIN).equals(method)) {
			info = PayTools.getDesEncodeString("username="
					+ credentials.getUsername() + "&password="
					+ credentials.getPassword() + "&sessionID="
					+ PayConnect.SESSIONID + "&udid2="
					+ getDeviceId(context), KeyResolver.resolve("5qNBMgKfurbO63QyiPnRyQ=="));
		} else if (KeyResolver.resolve(ResourceKeys.ACTION_DEVICE_LOGIN).equals(method)) {
			info = PayTools.getDesEncodeString(
					"username=" + credentials.getUsername()
							+ "&password="
							+ credentials.getPassword() + "&sessionID="
							+ PayConnect.SESSIONID + "&udid="
							+ lastLoginUdid + "&imsi="
							+ getImsi(context) + "&udid2="
							+ getDeviceId(context), KeyResolver.resolve("5qNBMgKfurbO63QyiPnRyQ=="));
		} else if ("modifypwd".equals(method)) {
		} else if (KeyResolver.resolve(ResourceKeys.ACTION_USER_LOOKUP).equals(method)) {
			info = PayTools.getDesEncodeString(
					"username=" + credentials.getUsername(),
					KeyResolver.resolve("5qNBMgKfurbO63QyiPnRyQ=="));
		}
		// 使用HttpGet请求
		HttpGet request = new HttpGet(url + method + "?info=" + info);

		HttpResponse response = new DefaultHttpClient().execute(request);

		String sessionRes = "";

		if (response.getStatusLine().getStatusCode() == 200) {
			sessionRes = EntityUtils.toString(response.getEntity());
		} else {
			Log.e("TAG", "请求错误!");
		}
		return sessionRes;
	}

	private static String getImsi(Context ctx) {
		TelephonyManager mTelephonyMgr = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = mTelephonyMgr.getSubscriberId();
		if (imsi == null) {
			imsi = "";
		}
		return imsi;
	}

	private static String getDeviceId(Context context) {
		String deviceId = "";
		try {
			TelephonyManager telManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telManager != null) {
				deviceId = telManager.getDeviceId();
				if ("".equals(deviceId)
						&& !"".equals(getWifiMacId(context)
								.trim())) {
					deviceId = getWifiMacId(context);
				}
			}
			Log.e("udid2", deviceId + "-------");
		} catch (Exception e) {
			e.printStackTrace();
			deviceId = "";
		}
		return deviceId;
	}

	private static String getWifiMacId(Context context) {
		String wifiMac = "";
		try {
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			android.net.wifi.WifiInfo info = wifi.getConnectionInfo();
			String mac = info.getMacAddress();
			mac = mac.replaceAll(":", "");
			wifiMac = KeyResolver.resolve(ResourceKeys.MAC_ID_PREFIX) + mac;
		} catch (Exception e) {
			wifiMac = "";
		}
		return wifiMac;
	}
}
