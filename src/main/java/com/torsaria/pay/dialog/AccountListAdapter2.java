/*
 * Builds the rows of the saved-account dropdown that AccountLoginPanel shows under its account
 * field. Each row holds the account text on the left and a delete icon on the right. Tapping the
 * text passes the row position to AccountItemClickListener, and tapping the icon passes it to
 * AccountDeleteClickListener2. Row height is read from the owner's popupYOffset, which
 * showAccountPopup sets before it creates this adapter. The accounts list reference is stored as
 * given, so the listeners and DeleteAccountListener index the same list that the popup displays.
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


import java.util.List;

class AccountListAdapter2 extends BaseAdapter {
    /**
     * The list the popup shows; a row's position indexes it, and DeleteAccountListener reads the
     * name to delete from it through the holder's position.
     */
    List<String> accounts;

    public AccountListAdapter2(AccountLoginPanel paramAccountLoginPanel, Context paramContext, List<String> paramList, EditText paramEditText1, EditText paramEditText2) {
        this.owner = paramAccountLoginPanel;
        this.context = paramContext;
        this.accounts = paramList;
        this.accountInput = paramEditText1;
        this.passwordInput = paramEditText2;
    }

    EditText accountInput;
    Context context;
    final AccountLoginPanel owner;
    EditText passwordInput;

    public int getCount() {
        // One row per stored name; an empty list gives an empty dropdown.
        return this.accounts.size();
    }

    public Object getItem(int paramInt) {
        // Returns the boxed position, not the account name, so callers that need the name must
        // read accounts directly.
        return paramInt;
    }

    public long getItemId(int paramInt) {
        return paramInt;
    }

    /**
     * Builds a fresh row on every call and ignores the recycled view, so no state carries over
     * from one row to another.
     */
    public View getView(int paramInt, View view, ViewGroup paramViewGroup) {
        LinearLayout localLinearLayout1 = new LinearLayout(this.context);
        // 16 is Gravity.CENTER_VERTICAL, which centres the text and icon vertically in the row.
        localLinearLayout1.setGravity(16);
        localLinearLayout1.setBackgroundResource(this.context.getResources().getIdentifier(com.torsaria.pay.StringDecoder.decode(ResourceKeys.ACCOUNT_ITEM_BACKGROUND), com.torsaria.pay.StringDecoder.decode(ResourceKeys.DRAWABLE_TYPE), this.context.getPackageName()));
         // Row height equals popupYOffset, which is the account field height plus 8 px; a 100 px
         // field gives 108 px rows, so the popup must be created after that field is laid out.
         localLinearLayout1.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT ,this.owner.popupYOffset));
        TextView localTextView = new TextView(this.context);
        localTextView.setSingleLine(true);
        localTextView.setTextColor(Color.BLACK);
        localTextView.setText(String.valueOf(this.accounts.get(paramInt)));
        localTextView.setTextAppearance(this.context, android.R.attr.textAppearanceSmallInverse);
        // Uses the login panel's account field left padding so the text lines up with the text
        // typed in the field above.
        localTextView.setPadding(this.owner.accountInput.getPaddingLeft(), 0, 0, 0);
        
        ImageView localDeleteAccountImageView = new ImageView(this.context);
        localDeleteAccountImageView.setBackgroundResource(this.context.getResources().getIdentifier(com.torsaria.pay.StringDecoder.decode(ResourceKeys.ACCOUNT_DELETE_ICON), com.torsaria.pay.StringDecoder.decode(ResourceKeys.DRAWABLE_TYPE), this.context.getPackageName()));
        
        LinearLayout localDeleteLayout = new LinearLayout(this.context);
        localDeleteLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT));
        localDeleteLayout.setPadding(0, 0, 10, 0);
        localDeleteLayout.addView(localDeleteAccountImageView);
        
        LinearLayout v_account__delete = new LinearLayout(this.context);
        // Both halves are MATCH_PARENT inside the row, so the weights split the negative leftover
        // space: for width W, the text area gets W − W·1/4 = 3W/4 and the icon area (weight 3)
        // gets W/4.
        v_account__delete.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, 1));
        v_account__delete.setGravity(Gravity.LEFT);
        
        LinearLayout v_account__delete_icon = new LinearLayout(this.context);
        v_account__delete_icon.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, 3));
        v_account__delete_icon.setGravity(Gravity.RIGHT);
        
        v_account__delete.addView(localTextView);
        
        v_account__delete_icon.addView(localDeleteLayout);
        localLinearLayout1.addView(v_account__delete);
        localLinearLayout1.addView(v_account__delete_icon);
        // Each listener captures paramInt, so a click acts on the position the row was built for,
        // which stays valid only while accounts is unchanged.
        v_account__delete.setOnClickListener(new AccountItemClickListener(this, paramInt));
        localDeleteLayout.setOnClickListener(new AccountDeleteClickListener2(this, paramInt));
        
        return localLinearLayout1;
    }
}
