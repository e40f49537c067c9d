/*
 * ChannelPage implements this and acts only on code 0.
 */
package com.torsaria.pay.dialog;

/** 登录结果：code 0 成功（userName、余额），1 失败 */
public interface PayCallback {
	void onLoginResult(int code, String userName, String balance);
}
