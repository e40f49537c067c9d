package com.torsaria.pay.dialog;

import android.content.Context;
import android.content.SharedPreferences;

import com.torsaria.pay.PayTools;
import com.torsaria.pay.StringDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机保存的余额钱包账号。每个账号保存为 {name, data}，data 为 DES 加密的 "账号,密码,附加值"；
 * 列表按保存顺序排列，最后一个为最近登录的账号。
 */
public class AccountStore {
	/** 保存账号列表的偏好设置键 */
	private static final String ACCOUNTS_KEY = "saved_accounts";
	private final Context context;

	public AccountStore(Context context) {
		this.context = context;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(StringDecoder.decode("N4sKwb1RDpPCtVRGeKhx9f_PP8CJaFg6"), Context.MODE_PRIVATE);
	}

	/** 读取保存的账号数据（JSON 数组串，无账号时为 "[]"） */
	public String load() {
		return prefs().getString(ACCOUNTS_KEY, "[]");
	}

	/** 账号数据中的账号名列表 */
	public List<String> listAccounts(String data) {
		List<String> accounts = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				accounts.add(array.getJSONObject(i).getString("name"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return accounts;
	}

	/** 保存的密码，未保存时为 "" */
	public String getPassword(String userName) {
		JSONObject item = find(userName);
		if (item == null) {
			return "";
		}
		String data = PayTools.getDesDecodeString(item.optString("data"), StringDecoder.decode("3mcl4CFZsTbJI5Jn5JJU_A=="));
		String[] values = data.split(",", -1);
		return values.length > 1 ? values[1] : "";
	}

	/** 支付用户名对应的已保存账号名，未保存时为 "" */
	public String getAccountName(String payName) {
		JSONObject item = find(payName);
		return item == null ? "" : item.optString("name");
	}

	public void removeAccount(String userName) {
		JSONArray array = read();
		JSONArray rest = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null && !item.optString("name").equals(userName)) {
				rest.put(item);
			}
		}
		prefs().edit().putString(ACCOUNTS_KEY, rest.toString()).commit();
	}

	/**
	 * 保存账号。data 为 "账号,密码,附加值"，用 key 加密保存；latest 为 true 时该账号移到列表末尾（最近登录）。
	 */
	public void saveAccount(String data, String userName, String key, boolean latest) {
		JSONArray array = read();
		JSONArray result = new JSONArray();
		JSONObject entry = new JSONObject();
		try {
			entry.put("name", userName);
			entry.put("data", PayTools.getDesEncodeString(data, key));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		boolean replaced = false;
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item == null) {
				continue;
			}
			if (item.optString("name").equals(userName)) {
				if (!latest) {
					result.put(entry);
					replaced = true;
				}
			} else {
				result.put(item);
			}
		}
		if (!replaced) {
			result.put(entry);
		}
		prefs().edit().putString(ACCOUNTS_KEY, result.toString()).commit();
	}

	private JSONArray read() {
		try {
			return new JSONArray(load());
		} catch (Exception e) {
			return new JSONArray();
		}
	}

	private JSONObject find(String userName) {
		if (userName == null) {
			return null;
		}
		JSONArray array = read();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null && userName.equals(item.optString("name"))) {
				return item;
			}
		}
		return null;
	}
}
