/*
 * Supplies the rows of the account drop-down: each stored account becomes a horizontal row with
 * its name on the left and a delete icon on the right. Rows are built fresh on every getView call.
 * Each row gets a select listener and a delete listener that carry this adapter and the row
 * position. Through the adapter those listeners reach the login builder, the context and the two
 * input fields.
 */
package com.torsaria.pay.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.torsaria.pay.StringDecoder;

import java.util.List;

/**
 * PopupWindow 用户列表Adapter
 */
class AccountListAdapter extends BaseAdapter {
	/** 所属 LoginDialogBuilder */
	final LoginDialogBuilder owner;
	/** 用户列表 */
	List accounts;
	/** 上下文 */
	Context context;
	/** 用户名输入框 */
	EditText userInput;
	/** 密码输入框 */
	EditText passwordInput;

	public AccountListAdapter(LoginDialogBuilder owner, Context context,List accounts,
			EditText userInput, EditText passwordInput) {
		this.owner = owner;
		this.accounts = accounts;
		this.context = context;
		this.userInput = userInput;
		this.passwordInput = passwordInput;
	}

	@Override
	public int getCount() {
		return this.accounts.size();
	}

	/**
	 * Returns the position itself rather than the account, so listeners read names through
	 * accounts by index.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * convertView is ignored, so a new view tree is created in code for every row.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LinearLayout layout = new LinearLayout(this.context);
		// 16 is Gravity.CENTER_VERTICAL, keeping the name and the icon centered in the row's
		// height.
		layout.setGravity(16);
		layout.setBackgroundResource(context.getResources().getIdentifier(StringDecoder.decode(ResourceKeys.ACCOUNT_ITEM_BACKGROUND), StringDecoder.decode(ResourceKeys.DRAWABLE), context.getPackageName()));
		// Row height comes from owner.itemHeight, which showUserPopup sets to the account field
		// height plus 8 before creating this adapter, e.g. a 40 px field gives 48 px rows.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1, owner.itemHeight);
		layout.setLayoutParams(params);

		TextView textView = new TextView(this.context);
		textView.setSingleLine(true);
		textView.setTextColor(Color.BLACK);
		textView.setText(String.valueOf(this.accounts.get(position)));
		textView.setTextAppearance(this.context, android.R.attr.textAppearanceSmallInverse);
		// Uses the account field's left padding so listed names line up with the text in the field
		// above.
		textView.setPadding(owner.accountInput.getPaddingLeft(), 0, 0, 0);
		
		
		ImageView closeImg = new ImageView(context);
		closeImg.setBackgroundResource(context.getResources().getIdentifier(StringDecoder.decode(ResourceKeys.ACCOUNT_DELETE_ICON), StringDecoder.decode(ResourceKeys.DRAWABLE), context.getPackageName()));
		
		LinearLayout tempLayout = new LinearLayout(context);
		tempLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		tempLayout.setPadding(0, 0, 10, 0);
		tempLayout.addView(closeImg);
		
		LinearLayout temp1 = new LinearLayout(context);
		// Weights 1 and 3 share the row between the name container and the icon container.
		temp1.setLayoutParams(new LayoutParams(-1,LayoutParams.WRAP_CONTENT,1.0f));
		temp1.setGravity(Gravity.LEFT);
		
		LinearLayout temp2 = new LinearLayout(context);
		temp2.setLayoutParams(new LayoutParams(-1,LayoutParams.WRAP_CONTENT,3.0f));
		temp2.setGravity(Gravity.RIGHT);
		
		
		temp1.addView(textView);
		temp2.addView(tempLayout);
		layout.addView(temp1);
		layout.addView(temp2);

		// Tapping the name area selects the account; only the small wrapper around the icon, not
		// the whole right side, triggers deletion.
		temp1.setOnClickListener(new AccountSelectClickListener(this,position));

		tempLayout.setOnClickListener(new AccountDeleteClickListener(this,position));
		
		return layout;
	}
}
