/*
 * DefaultActionListener implements this to refresh the shown wallet balance.
 */
package com.torsaria.pay.dialog;

/** 按用户名查询余额的结果（失败为 ""） */
public interface ResultCallback {
	void onResult(String result);
}
