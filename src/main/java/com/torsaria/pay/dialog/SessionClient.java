/*
 * Sends login-related requests to a payment server and returns the reply body, either as raw text
 * or parsed as JSON. requestSession builds an info query value from the credentials, the session
 * ID and device identifiers, choosing the fields by method name. It encrypts that value with
 * PayTools.getDesEncodeString, appends it to url plus method, and issues the request through
 * PayTools. Device IDs come from the telephony service, with the Wi-Fi MAC address as a fallback.
 * The device-login branch also reads a udid stored earlier in shared preferences.
 */
package com.torsaria.pay.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.torsaria.pay.StringDecoder;
import com.torsaria.pay.PayConnect;
import com.torsaria.pay.PayTools;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionClient {

	public static JSONObject requestSessionJson(Context context, String url,
			LoginCredentials credentials, String method) throws JSONException, IOException {
		String sessionResponse = requestSession(
				context, url, credentials, method);
		// A non-200 reply yields an empty string, which the JSONObject constructor rejects with
		// JSONException.
		return new JSONObject(sessionResponse);
	}

	public static String requestSession(Context context, String url,
			LoginCredentials credentials, String method) throws IOException {
		SharedPreferences prefs = context.getSharedPreferences(
				StringDecoder.decode("N4sKwb1RDpPCtVRGeKhx9f_PP8CJaFg6"), 0);
		// This is null when no udid has been stored, and string concatenation then puts the text
		// "null" into the device-login request.
		String lastLoginUdid = prefs.getString("last_login_udid", null);
		String info = null;
		// A method matching none of the branches, "modifypwd" included, leaves info null, so the
		// query is sent as info=null.
		if (StringDecoder.decode(ResourceKeys.ACTION_LOGIN).equals(method)) {
			info = PayTools.getDesEncodeString("username="
					+ credentials.getUserName() + "&password="
					+ credentials.getPassword() + "&sessionID="
					+ PayConnect.SESSIONID + "&udid2="
					+ getDeviceId(context), StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
		} else if (StringDecoder.decode(ResourceKeys.ACTION_DEVICE_LOGIN).equals(method)) {
			info = PayTools.getDesEncodeString(
					"username=" + credentials.getUserName()
							+ "&password="
							+ credentials.getPassword() + "&sessionID="
							+ PayConnect.SESSIONID + "&udid="
							+ lastLoginUdid + "&imsi="
							+ getImsi(context) + "&udid2="
							+ getDeviceId(context), StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
		} else if ("modifypwd".equals(method)) {
		} else if (StringDecoder.decode(ResourceKeys.ACTION_USER_LOOKUP).equals(method)) {
			info = PayTools.getDesEncodeString(
					"username=" + credentials.getUserName(),
					StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
		}
		// 使用HttpGet请求（经 PayTools.getHttpResponse：非绝对地址按服务器地址 ServerConfig 补全）
		HttpResponse response;
		try {
			// Element 0 of the array returned by PayTools is taken as the response. Any exception,
			// including a failed cast, is wrapped in IOException for the caller.
			response = (HttpResponse) new PayTools(context).getHttpResponse(url + method + "?info=" + info, null, null)[0];
		} catch (Exception e) {
			throw new IOException(e);
		}

		String sessionRes = "";

		// The body is read only on status 200; any other status is logged and returns an empty
		// string.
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
		String imsi;
		try {
			// A SecurityException from this call is caught, and the IMSI is treated as
			// unavailable.
			imsi = mTelephonyMgr.getSubscriberId();
		} catch (SecurityException e) {
			// 新系统不允许普通应用读取 IMSI：按取不到处理
			imsi = null;
		}
		// A missing IMSI becomes an empty string, so the request never contains "imsi=null".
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
			// Without a telephony service the ID stays empty and no MAC fallback is attempted.
			if (telManager != null) {
				deviceId = telManager.getDeviceId();
				if (deviceId == null) {
					deviceId = "";
				}
				// An empty device ID falls back to the MAC-based ID when that is not blank.
				// getWifiMacId runs twice: once for the test and once for the assignment.
				if ("".equals(deviceId)
						&& !"".equals(getWifiMacId(context)
								.trim())) {
					deviceId = getWifiMacId(context);
				}
			}
			Log.e("udid2", deviceId + "-------");
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while reading the ID returns an empty string instead of propagating.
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
			// Colons are stripped before the decoded prefix is added, so aa:bb:cc:dd:ee:ff becomes
			// aabbccddeeff.
			mac = mac.replaceAll(":", "");
			wifiMac = StringDecoder.decode(ResourceKeys.MAC_ID_PREFIX) + mac;
		} catch (Exception e) {
			// A null manager, connection info or address throws above and lands here, returning an
			// empty string.
			wifiMac = "";
		}
		return wifiMac;
	}
}
