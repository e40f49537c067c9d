/*
 * Receives the account, user id and status of a failed registration as separate strings.
 */
package com.torsaria.pay.dialog;

/** 注册失败结果 */
public interface PayCallback2 {
	void onFailure(String account, String userId, String status);
}
