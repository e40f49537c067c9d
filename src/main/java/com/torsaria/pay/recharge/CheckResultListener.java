/*
 * The context and the unparsed balance string arrive together.
 */
package com.torsaria.pay.recharge;

import android.content.Context;

/** 设备余额查询结果（失败为 ""） */
public interface CheckResultListener {
	void onCheckResult(Context context, String balance);
}
