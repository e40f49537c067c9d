/*
 * Builds one list row per payment option for PayView: an icon looked up through keys and iconMap,
 * the option's label from items, a right-side arrow, and an invisible highlight layer beneath
 * them. Padding follows the display size class returned by PayTools.getDisplaySize. The row at
 * payView.payTypeIndex also carries a balance panel held in PayView's static payLayout and
 * titleView, which are created once and then moved into whichever row is being built. Clicks go to
 * PayButtonListener with the row index and keys; touches go to PayOptionTouchListener with the
 * highlight layer and label.
 */
package com.torsaria.pay;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

class PayOptionAdapter extends BaseAdapter {
	/**
	 * items and keys are indexed in parallel by row position: items holds the CharSequence labels,
	 * and keys holds the lookup keys into iconMap, whose values are used as drawable resource ids.
	 */
	public PayOptionAdapter(PayView payView, Context context, List items, List keys,
			Map iconMap) {
		this.payView = payView;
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

	/**
	 * The row position doubles as the id.
	 */
	public long getItemId(int index) {
		return index;
	}

	/**
	 * Ignores the recycled view v and builds a new row on every call, so per-row views are never
	 * shared between positions; only the static balance panel is reused.
	 */
	public View getView(int siteIndex, View v, ViewGroup vg) {
		int dispmode = PayTools.getDisplaySize(context);
		
		// 最外层容器
		LinearLayout topLay = new LinearLayout(context);
		topLay.setPadding(1, 8, 1, 8);
		// 内容层容器
		RelativeLayout contentLay = new RelativeLayout(context);
		contentLay.setPadding(1, 1, 1, 1);
		// 内容层容器
		RelativeLayout tempLayout = new RelativeLayout(context);
		tempLayout.setGravity(android.view.Gravity.CENTER);
		tempLayout
				.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));

		// 图标容器
		LinearLayout picLay = new LinearLayout(context);
		picLay.setGravity(android.view.Gravity.CENTER);
		picLay.setId(3);

		ImageView pic = new ImageView(context);
		try {
			// A key with no entry in iconMap unboxes null and throws, and a keys list shorter than
			// items throws too; both land in the catch, leaving the icon without a background.
			int bgId = (Integer) iconMap.get(keys.get(siteIndex));
			if (bgId != 0) {
				pic.setBackgroundResource(bgId);
				// Padding grows with the size class: 240 gives 5, 320 gives 7, 720 gives 15, 1080
				// gives 20, and any other value gives 10.
				if (dispmode == 320) {
					picLay.setPadding(7, 7, 7, 7);// 微调大小 定义为内边距
				} else if (dispmode == 240) {
					picLay.setPadding(5, 5, 5, 5);// 微调大小 定义为内边距
				} else if (dispmode == 720) {
					picLay.setPadding(15, 15, 15, 15);// 微调大小 定义为内边距
				} else if (dispmode == 1080) {
					picLay.setPadding(20, 20, 20, 20);// 微调大小 定义为内边距
				} else {
					picLay.setPadding(10, 10, 10, 10);// 微调大小 定义为内边距
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		picLay.addView(pic);
		// 以上为图标

		// 余额外层容器
		if ((siteIndex == payView.payTypeIndex) && (PayView.payLayout == null)) {
			// Built only once, on the first call for the selected row; later calls for that row
			// reuse it, so its contents are not rebuilt here.
			PayView.payLayout = new LinearLayout(context);
			PayView.payLayout
					.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
			PayView.payLayout.setId(4);
			PayView.payLayout.setPadding(12, 0, 0, 0);// 微调大小 定义为内边距
			PayView.payLayout.setOrientation(LinearLayout.VERTICAL);

			// 余额容器
			LinearLayout gpayLay = new LinearLayout(context);
			gpayLay
					.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
			gpayLay.setOrientation(LinearLayout.HORIZONTAL);
			gpayLay.setId(8);

			// 左侧文字
			TextView str1 = new TextView(context);
			str1.setText("（余额：");
			str1.setTextSize(12);
			str1.setTextColor(Color.BLACK);
			str1.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
			str1.setId(9);

			// 右侧文字
			if (PayView.titleView == null) {
				// The balance text is set only when the view is first created, from
				// PayConnect.PAY_BALANCE formatted by PayTools.getDecFormat.
				PayView.titleView = new TextView(context);
				PayView.titleView
						.setText("￥" + PayTools.getDecFormat(PayConnect.PAY_BALANCE) + "）");
			}
			PayView.titleView.setTextSize(12);
			PayView.titleView.setTextColor(Color.BLACK);
			PayView.titleView.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
			PayView.titleView.setId(10);
			gpayLay.addView(str1);

			// A view may have only one parent, so titleView is detached from its earlier container
			// before being added; the cast holds because this code only ever adds it to a
			// LinearLayout.
			if (PayView.titleView.getParent() != null) {
				((LinearLayout) PayView.titleView.getParent())
						.removeView(PayView.titleView);
			}
			gpayLay.addView(PayView.titleView);

			PayView.payLayout.addView(gpayLay);
		}

		// 以下方法为右边的文字设定
		TextView rightText = new TextView(context);
		rightText.setText((CharSequence) items.get(siteIndex));
		rightText.setGravity(android.view.Gravity.CENTER_VERTICAL);
		rightText.setTextSize(17);
		rightText.setTextColor(Color.BLACK);
		rightText.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		rightText.setId(1);
		
		// Uses the same size-class table as the icon, with no right padding; for example, a 720
		// display gives 21 on the left, top and bottom.
		if (dispmode == 320) {
			rightText.setPadding(10, 10, 0, 10);// 微调大小 定义为内边距
		} else if (dispmode == 240) {
			rightText.setPadding(7, 7, 0, 7);// 微调大小 定义为内边距
		} else if (dispmode == 720) {
			rightText.setPadding(21, 21, 0, 21);// 微调大小 定义为内边距
		} else if (dispmode == 1080) {
			rightText.setPadding(30, 30, 0, 30);// 微调大小 定义为内边距
		} else {
			rightText.setPadding(15, 15, 0, 15);// 微调大小 定义为内边距
		}
		// 以上为右边文字

		// 以下为右边的图标
		TextView oVi = new TextView(context);
		oVi.setText("〉");
		oVi.setGravity(android.view.Gravity.CENTER_VERTICAL
				| android.view.Gravity.RIGHT);
		oVi.setTextSize(17);
		oVi.setTextColor(Color.parseColor("#BEBEBE"));
		oVi.getPaint().setFakeBoldText(true);
		oVi.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		oVi.setId(2);
		
		if (dispmode == 320) {
			oVi.setPadding(10, 10, 0, 10);// 微调大小 定义为内边距
		} else if (dispmode == 240) {
			oVi.setPadding(7, 7, 0, 7);// 微调大小 定义为内边距
		} else if (dispmode == 720) {
			oVi.setPadding(21, 21, 0, 21);// 微调大小 定义为内边距
		} else if (dispmode == 1080) {
			oVi.setPadding(30, 30, 0, 30);// 微调大小 定义为内边距
		} else {
			oVi.setPadding(15, 15, 0, 15);// 微调大小 定义为内边距
		}
		
		// 以上为右边图标

		// 触摸时显示的fancy背景
		LinearLayout fancy = new LinearLayout(context);
		// Added first inside tempLayout so it sits beneath the icon, label and arrow; it starts
		// invisible and is handed to the touch listener.
		fancy.setBackgroundDrawable(payView.getShapeDrawable(5,"#4D5666"));
		fancy.setVisibility(View.INVISIBLE);

		// 设置layout参数
		// fancy层
		RelativeLayout.LayoutParams ll_fancy = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		// The ids 3, 1 and 2 set on picLay, rightText and oVi make the highlight stretch from the
		// icon's left edge to the arrow's right and bottom edges.
		ll_fancy.addRule(RelativeLayout.ALIGN_LEFT, picLay.getId());
		ll_fancy.addRule(RelativeLayout.ALIGN_TOP, rightText.getId());
		ll_fancy.addRule(RelativeLayout.ALIGN_RIGHT, oVi.getId());
		ll_fancy.addRule(RelativeLayout.ALIGN_BOTTOM, oVi.getId());
		ll_fancy.addRule(RelativeLayout.CENTER_VERTICAL);

		// 设置图片层的参数
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rl.addRule(RelativeLayout.CENTER_VERTICAL);

		// 设置文字层参数
		RelativeLayout.LayoutParams tx = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		tx.addRule(RelativeLayout.RIGHT_OF, picLay.getId());
		tx.addRule(RelativeLayout.CENTER_VERTICAL);

		// 余额层参数
		RelativeLayout.LayoutParams gpay = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Places the balance panel to the right of the label, which carries id 1.
		gpay.addRule(RelativeLayout.RIGHT_OF, rightText.getId());
		gpay.addRule(RelativeLayout.CENTER_VERTICAL);

		// 图标层参数
		RelativeLayout.LayoutParams oVI = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		oVI.addRule(RelativeLayout.CENTER_VERTICAL);
		
		// 容器加控件
		tempLayout.addView(fancy, ll_fancy);// lay添加fancy元素

		tempLayout.addView(picLay, rl); // lay添加图标容器

		tempLayout.addView(rightText, tx);
		tempLayout.addView(oVi, oVI);
		
		// 添加余额容器
		if ((siteIndex == payView.payTypeIndex) && (PayView.payLayout != null)) {
			if (PayView.payLayout.getParent() != null) {
				((RelativeLayout) PayView.payLayout.getParent())
						.removeView(PayView.payLayout);
			}
			tempLayout.addView(PayView.payLayout, gpay);
			if (PayConnect.PAY_BALANCE == 0) {
				PayView.payLayout.setVisibility(View.GONE);
			} else {
				PayView.payLayout.setVisibility(View.VISIBLE);
			}
		}

		contentLay.addView(tempLayout);
		topLay.addView(contentLay);

		// 点击与触摸监听器
		tempLayout.setOnClickListener(new PayButtonListener(payView,siteIndex,keys));
		tempLayout.setOnTouchListener(new PayOptionTouchListener(this,fancy,rightText));
		return topLay;
	}

	List items;
	List keys;
	Map iconMap;
	Context context;
	final PayView payView;
}
