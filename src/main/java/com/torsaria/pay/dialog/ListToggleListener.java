/*
 * Toggles a ListView between visible and gone on each click. It swaps the toggle button's text
 * between two string resources and shows an optional hint only while the list is hidden. Resources
 * are read through the owning RechargeFragment, so the fragment must be attached when the click
 * arrives.
 */
package com.torsaria.pay.dialog;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torsaria.pay.recharge.RechargeFragment;

/**
 * 列表展开/收起点击监听器
 */
public class ListToggleListener implements View.OnClickListener {
	/** 所属 RechargeFragment */
	final RechargeFragment owner;
	/** 要展开/收起的 ListView */
	final ListView listView;
	/** 可隐藏的提示文本 */
	final TextView hintView;
	/** 切换按钮 */
	final TextView toggleView;
	/** 列表显示时点击后设置的文本资源ID */
	final int expandedTextId;
	/** 列表隐藏时点击后设置的文本资源ID */
	final int collapsedTextId;
	
	public ListToggleListener(RechargeFragment owner, ListView listView, TextView hintView, TextView toggleView, 
			int expandedTextId, int collapsedTextId) {
		this.owner = owner;
		this.listView = listView;
		this.hintView = hintView;
		this.toggleView = toggleView;
		this.expandedTextId = expandedTextId;
		this.collapsedTextId = collapsedTextId;
	}

	@Override
	public void onClick(View v) {
		// isShown is also false when an ancestor is hidden, so in that case a click takes the show
		// branch.
		if (listView.isShown()) {
			if (hintView != null) {
				hintView.setVisibility(View.VISIBLE);
			}
			// expandedTextId is the label set when collapsing, i.e. the text shown while the list
			// is gone; a null hintView is simply skipped in both branches.
			toggleView.setText(owner.getResources().getString(expandedTextId));
			listView.setVisibility(View.GONE);
		} else {
			if (hintView != null) {
				hintView.setVisibility(View.GONE);
			}
			toggleView.setText(owner.getResources().getString(collapsedTextId));
			listView.setVisibility(View.VISIBLE);
		}
	}
}
