/*
 * Builds and shows the account registration dialog. show wraps buildView and showDialog in a try
 * that only prints exceptions, so a failure leaves dialog null. buildView creates the account and
 * password rows from one LoginViewFactory and stores their EditTexts in accountField and
 * passwordField. It hands every order argument on unchanged to RegisterClickListener3 for the
 * submit button. InputChangeWatcher, AccountFocusListener, DialogCancelListener and
 * DialogCancelCallback all receive this panel, so they can reach its fields and dialog.
 */
package com.torsaria.pay.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;

import com.torsaria.pay.PayResultListener;

import java.util.List;

public class RegisterPanel {
    /**
     * Null until showDialog returns in show; stays null if buildView throws.
     */
    Dialog dialog;
    boolean enabled = false;
    private View accountRow;
    private View passwordRow;
    EditText passwordField;
    EditText accountField;
    String passwordText;
    String accountText;

    /**
     * Apart from context, the arguments are only passed through to buildView and then to
     * RegisterClickListener3.
     */
    public void show(Context context, String account, String password, String phone, String payCardId, float amount, String email,PayResultListener listener, PayCallback payCallback, PayCallback2 payCallback2) {
        try {
            View buildView = buildView(context,  account,  password,  phone,  payCardId,  amount,  email, listener,  payCallback, payCallback2);
            // DialogCloseCallback is given to showDialog alongside the view; showDialog decides
            // when it runs.
            this.dialog = new LoginViewFactory(context).showDialog(buildView, new DialogCloseCallback(this));
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    public View buildView(final Context context,final String account,final String password, final String phone, final String payCardId, final float amount, final String email,final PayResultListener listener,final PayCallback payCallback, final PayCallback2 payCallback2) {
        float[] outerR = new float[] { 5, 5, 5, 5, 5, 5, 5, 5};
        RoundRectShape rr = new RoundRectShape(outerR, null, null);
        ShapeDrawable mDrawable = new ShapeDrawable(rr);
        // 设置颜色
        mDrawable.getPaint().setColor(Color.parseColor("#99FF00FF"));


        LinearLayout v_root = new LinearLayout(context);
        DisplayHelper.getInstance(context).getScreenWidth();
        // Same width rule as the login panel: mode 1 gives (width·2 − 50)/2, so 720 px gives 695
        // px; otherwise width/2, so 1080 px gives 540 px.
        int density = DisplayHelper.getInstance(context).getScreenMode(context);
        int y;
        if (1 == density) {
            y = DisplayHelper.getInstance(context).getScreenWidth() * 2 - 50;
        } else if (2 == density) {
            y = DisplayHelper.getInstance(context).getScreenWidth();
        } else {
            y = DisplayHelper.getInstance(context).getScreenWidth();
        }
        v_root.setLayoutParams(new ViewGroup.LayoutParams(y/2 , LayoutParams.WRAP_CONTENT) );
        v_root.setOrientation(LinearLayout.VERTICAL);
        v_root.setBackgroundResource(context.getResources().getIdentifier(com.torsaria.pay.StringDecoder.decode(ResourceKeys.PANEL_BACKGROUND), com.torsaria.pay.StringDecoder.decode(ResourceKeys.DRAWABLE_TYPE), context.getPackageName()));
        v_root.setPadding(0, LoginViewFactory.dpToPx(context,16), 0, 0);

        // The title bar's action is DialogCancelCallback, bound to this panel.
        v_root.addView(new LoginViewFactory(context).buildTitleBar("余额钱包账号注册", false, new DialogCancelCallback(this), false, false));

        LinearLayout blankVrewLinearLayout0 = new LinearLayout(context);
        blankVrewLinearLayout0.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LoginViewFactory.dpToPx(context,8)));
        v_root.addView(blankVrewLinearLayout0);

        ImageView v_pay_logo = new ImageView(context);
        v_pay_logo.setBackgroundResource(context.getResources().getIdentifier(com.torsaria.pay.StringDecoder.decode(ResourceKeys.REGISTER_LOGO), com.torsaria.pay.StringDecoder.decode(ResourceKeys.DRAWABLE_TYPE), context.getPackageName()));
        v_root.addView(v_pay_logo);

        LinearLayout blankVrewLinearLayout1 = new LinearLayout(context);
        blankVrewLinearLayout1.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LoginViewFactory.dpToPx(context,16)));
        v_root.addView(blankVrewLinearLayout1);

        // 用户名密码输入行
        final LoginViewFactory loginViewFactory = new LoginViewFactory(context);
        // The row built with true is used as the account row and the one built with false as the
        // password row; in each list, index 0 is the row container and index 1 is its EditText.
        List<View> userRowViewGroup =  loginViewFactory.buildUserInputRow(true);
        List<View> passRowViewGroup =  loginViewFactory.buildUserInputRow(false);
        this.accountRow = userRowViewGroup.get(0);
        this.passwordRow = passRowViewGroup.get(0);
        this.accountField = (EditText) userRowViewGroup.get(1);
        this.passwordField = (EditText) passRowViewGroup.get(1);
        // Index 0 is the bar container, index 1 the back button and index 2 the submit button; the
        // back and submit buttons are cast to Button.
        List<View> buttonBarViewGroup =  loginViewFactory.buildBackAndSubmitBar(16,false);

        final Button backButton = (Button) buttonBarViewGroup.get(1);
        final Button commitButton = (Button) buttonBarViewGroup.get(2);

        v_root.addView(accountRow);

        LinearLayout blankVrewLinearLayout3 = new LinearLayout(context);
        // This spacer is 30 raw pixels, not dp like the others, so its size changes with screen
        // density.
        blankVrewLinearLayout3.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, 30));
        v_root.addView(blankVrewLinearLayout3);

        v_root.addView(passwordRow);

        v_root.addView(buttonBarViewGroup.get(0));

        LinearLayout blankVrewLinearLayout2 = new LinearLayout(context);
        blankVrewLinearLayout2.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, loginViewFactory.dpToPx(context, 16)));
        v_root.addView(blankVrewLinearLayout2);

        // 顶层relative
        RelativeLayout v_container = new RelativeLayout(context);
        // 获取Activity窗口宽度、高度
        int accountLoginPanelWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        int accountLoginPanelHeigth = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
        v_container.setLayoutParams(new RelativeLayout.LayoutParams(accountLoginPanelWidth, accountLoginPanelHeigth));

        v_container.addView(v_root);

        InputChangeWatcher userInputChangeListener = new InputChangeWatcher(this);
        // InputChangeWatcher gets every text change of the account field.
        accountField.addTextChangedListener(userInputChangeListener);

        AccountFocusListener userEditAreaTouchListener = new AccountFocusListener(this, context);
        // The password field reacts to touches, not focus changes, through AccountFocusListener.
        passwordField.setOnTouchListener(userEditAreaTouchListener);

        // Back goes to DialogCancelListener, bound to this panel.
        backButton.setOnClickListener(new DialogCancelListener(this));
        // Submit gets the context, this panel and every order argument, so registration can
        // continue into the payment callbacks.
        commitButton.setOnClickListener(new RegisterClickListener3(this, context,  account,  password,  phone,  payCardId,  amount,  email,listener, payCallback, payCallback2));

        return v_container;
    }
}
