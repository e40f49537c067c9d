/*
 * Builds the recharge channel rows. items holds the labels and keys runs parallel to it: the key
 * at the same position picks the icon from iconMap and is passed, together with the position, to
 * PayClickListener.
 */
package com.torsaria.pay.recharge;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 充值渠道列表：每行一个图标和名称，点击进入该渠道的充值
 */
class ChannelAdapter extends BaseAdapter {
	final RechargeFragment fragment;
	Context context;
	List items;
	List keys;
	Map iconMap;

	ChannelAdapter(RechargeFragment rechargeFragment, Context context, List items, List keys, Map iconMap) {
		this.fragment = rechargeFragment;
		this.context = context;
		this.items = items;
		this.keys = keys;
		this.iconMap = iconMap;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int index) {
		return items.get(index);
	}

	public long getItemId(int index) {
		return index;
	}

	/**
	 * A new row is built on every call; the padding values are raw pixels.
	 */
	public View getView(int position, View v, ViewGroup vg) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(10, 10, 10, 10);

		ImageView icon = new ImageView(context);
		try {
			// A key missing from iconMap unboxes null and throws; the catch prints the error and
			// the row shows without an icon, as it also does for id 0.
			int iconId = (Integer) iconMap.get(keys.get(position));
			if (iconId != 0) {
				icon.setBackgroundResource(iconId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		row.addView(icon);

		TextView name = new TextView(context);
		name.setText((CharSequence) items.get(position));
		name.setTextSize(17);
		name.setTextColor(Color.BLACK);
		name.setPadding(12, 0, 0, 0);
		row.addView(name);

		row.setOnClickListener(new PayClickListener(fragment, position, keys));
		return row;
	}
}
