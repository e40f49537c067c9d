/*
 * Callers pass a page tag and the implementation maps it to a page.
 */
package com.torsaria.pay.dialog;

/**
 * 按页面标签切换分页对话框的页面（注册页、登录页）
 */
public interface PageListener {
	void showPage(String tag);
}
