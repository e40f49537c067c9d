/*
 * Keeps saved wallet logins in one private SharedPreferences file: an ordered name list plus one
 * encrypted record per name. saveAccount and removeAccount rewrite the list and the record
 * together in a single commit, and every reader parses the list through listAccounts(load()).
 */
package com.torsaria.pay.dialog;

import android.content.Context;
import android.content.SharedPreferences;

import com.torsaria.pay.PayTools;
import com.torsaria.pay.StringDecoder;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机保存的余额钱包账号：账号名按保存顺序以逗号分隔存为一项（最后一个为最近登录的账号），
 * 每个账号的 "账号,密码,附加值" 加密后以 "account_账号名" 为键存为一项。
 */
public class AccountStore {
	private final SharedPreferences prefs;

	public AccountStore(Context context) {
		prefs = context.getSharedPreferences(StringDecoder.decode("N4sKwb1RDpPCtVRGeKhx9f_PP8CJaFg6"), Context.MODE_PRIVATE);
	}

	/** 保存的账号名串 */
	public String load() {
		return prefs.getString("saved_accounts", "");
	}

	/**
	 * Splits on commas and drops empty pieces, so the trailing comma written by join and an empty
	 * store both vanish: "a,b," gives [a, b], "" gives [].
	 */
	public List<String> listAccounts(String names) {
		List<String> accounts = new ArrayList<String>();
		for (String name : names.split(",")) {
			if (name.length() > 0) {
				accounts.add(name);
			}
		}
		return accounts;
	}

	/** 保存的密码，未保存时为 "" */
	public String getPassword(String userName) {
		String data = prefs.getString("account_" + userName, null);
		if (data == null) {
			return "";
		}
		// The record decrypts to "name,password,extra", so index 1 is the password; "u1,pw,x"
		// gives "pw", and a record without a comma gives "".
		String[] values = PayTools.getDesDecodeString(data, StringDecoder.decode("3mcl4CFZsTbJI5Jn5JJU_A==")).split(",");
		return values.length > 1 ? values[1] : "";
	}

	/** 支付用户名已保存时为该账号名，否则为 "" */
	public String getAccountName(String payName) {
		return listAccounts(load()).contains(payName) ? payName : "";
	}

	public void removeAccount(String userName) {
		List<String> accounts = listAccounts(load());
		accounts.remove(userName);
		prefs.edit().putString("saved_accounts", join(accounts)).remove("account_" + userName).commit();
	}

	/** 保存账号（data 为 "账号,密码,附加值"，用 key 加密），并记为最近登录的账号（调用方 latest 都为 true） */
	public void saveAccount(String data, String userName, String key, boolean latest) {
		List<String> accounts = listAccounts(load());
		// Removing before adding keeps each name once and moves it to the end: saving b into
		// "a,b,c," gives "a,c,b,".
		accounts.remove(userName);
		accounts.add(userName);
		prefs.edit().putString("saved_accounts", join(accounts))
				.putString("account_" + userName, PayTools.getDesEncodeString(data, key)).commit();
	}

	private static String join(List<String> accounts) {
		StringBuilder names = new StringBuilder();
		for (String name : accounts) {
			names.append(name).append(',');
		}
		return names.toString();
	}
}
