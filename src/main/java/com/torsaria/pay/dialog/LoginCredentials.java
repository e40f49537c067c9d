/*
 * Mutable holder that callers fill before a LoginTask or QueryTask runs; BalanceClickListener sets
 * only userName, so password stays null there.
 */
package com.torsaria.pay.dialog;

/** 钱包账号（用户名、密码） */
public class LoginCredentials {
	private String userName;
	private String password;
	private String accountId;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAccountId() {
		return accountId;
	}
}
