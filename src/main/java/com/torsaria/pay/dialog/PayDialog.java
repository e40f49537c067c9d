/*
 * Builds the payment dialogs in code from nested LinearLayouts, with no XML. It offers a plain
 * message card, a balance card shown after a recharge, and a "payment failed" card with register
 * and login buttons. showDialog and showRechargeDialog build one card, wrap it in a RelativeLayout
 * the size of the display, and pass it to LoginViewFactory.showDialog along with a callback object
 * that holds this instance. The dialog, confirmButton and registerButton fields are replaced on
 * each build, so they always refer to the most recently built card. Button listeners are attached
 * in the same create method that builds the button.
 */
package com.torsaria.pay.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsaria.pay.StringDecoder;
import com.torsaria.pay.PayResultListener;

/**
 * Holds the shown dialog and the buttons of the last card built, so the listener objects, which
 * all receive this instance, can reach them.
 */
public class PayDialog {
    /**
     * Package-private, unlike the button fields, so listener classes in this package can read it
     * directly. It stays null until the first showDialog or showRechargeDialog call.
     */
    Dialog dialog;
    /**
     * Set only by createLoginView. After a message or balance card it still holds whatever button
     * it held before.
     */
    private Button registerButton;
    /**
     * Replaced by every create method, so a listener attached to an older card's button is never
     * attached to the new button.
     */
    private Button confirmButton;

    /**
     * Builds the message card and then shows it. DialogCancelAction carries this instance, so it
     * can reach the dialog field once that field is assigned.
     */
    public void showDialog(Context context, String title, String txt1, String txt2, String txt3) {
        View layout = createMessageView(context, title, txt1, txt2, txt3);
        // The field is assigned here and dereferenced on the next line, so it must not be null
        // when showDialog returns.
        dialog = new LoginViewFactory(context).showDialog(layout, new DialogCancelAction(this));
        // A tap outside the card cancels the dialog. showRechargeDialog does not make this call,
        // so its dialogs keep the default touch-outside setting.
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * 已登录时创建余额界面，未登录时创建支付失败登录界面
     */
    public void showRechargeDialog(Context context, boolean isLoged, boolean isInsufficient, String partnerId, String partnerOrder, String description,String notifyUrl, float price, String priceId, String appName, PayResultListener payresultlistener, PayCallback CallBack, PayCallback2 payDialogCallBack) {
        // Every branch below assigns layout, so it is never null when it reaches showDialog.
        View layout = null;
        if (isLoged) { // 如果已经登陆
            // Both arms make the same call. isInsufficient only reaches createRechargeView, where
            // it picks one of the two message texts.
            if (isInsufficient) { // 余额不足状态
                layout = createRechargeView(context, partnerId, partnerOrder, description, notifyUrl, price, priceId, appName, payresultlistener, isInsufficient);

            } else {  // 余额充足状态
                layout = createRechargeView(context, partnerId, partnerOrder, description, notifyUrl, price, priceId, appName, payresultlistener, isInsufficient);

            }
        } else {// 如果未登录
            // A logged-out user always gets the payment-failed card, whatever isInsufficient says.
            // CallBack and payDialogCallBack are used only on this path.
            layout = createLoginView(context, partnerId, partnerOrder, description, notifyUrl, price, priceId, payresultlistener, CallBack, payDialogCallBack);
        }
       // Overwrites the dialog field, so only the most recently shown dialog stays referenced by
       // this instance.
       dialog = new LoginViewFactory(context).showDialog(layout, new PayResultCallback(this, partnerOrder, payresultlistener, context, partnerId, description,  price, priceId));
    }

    /**
     * Builds a message card: title bar, divider, the txt1, txt2 and txt3 texts and one confirm button
     * that dismisses the dialog. It is wrapped in a screen-sized RelativeLayout.
     */
    public View createMessageView(Context context, String title, String txt1, String txt2, String txt3) {
        // Vertical card root. Its children stack top to bottom in addView order: title bar,
        // spacer, divider, spacer, texts, button row, bottom spacer.
        LinearLayout container = new LinearLayout(context);
        int width = DisplayHelper.getInstance(context).getScreenWidth();
        // getScreenMode picks the width formula below. Only mode 1 differs. Mode 2 and every other
        // value both use the plain screen width.
        int type = DisplayHelper.getInstance(context).getScreenMode(context);
        if (1 == type) {
            // Layout type 1 doubles the screen width minus 50 before the later halving. With a 720
            // px screen that gives (720 * 2 - 50) / 2 = 695 px, against 720 / 2 = 360 px for every
            // other type.
            width = DisplayHelper.getInstance(context).getScreenWidth() * 2 - 50;
        } else if (2 == type) {
            // Gives the same result as the final else branch. With a 1080 px screen, both end up
            // as a 540 px card after the halving below.
            width = DisplayHelper.getInstance(context).getScreenWidth();
        } else {
            width = DisplayHelper.getInstance(context).getScreenWidth();
        }
        // Integer division: an odd width loses half a pixel, so 1391 becomes 695.
        container.setLayoutParams(new LayoutParams(width / 2, LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.VERTICAL);
        // When getIdentifier finds no resource it returns 0, and setBackgroundResource(0) leaves
        // the container without a background.
        container.setBackgroundResource(context.getResources().getIdentifier(StringDecoder.decode(ResourceKeys.BACKGROUND), StringDecoder.decode(ResourceKeys.DEF_TYPE), context.getPackageName()));
        // Only the top gets 16 dp of padding. Side spacing comes from the inner layouts' own
        // padding.
        container.setPadding(0, LoginViewFactory.dpToPx(context, 16), 0, 0);
        // The title bar gets DefaultCallback bound to this instance. All three boolean flags are
        // false here, as in the other two cards.
        View titleBar = new LoginViewFactory(context).buildTitleBar(title, false, new DefaultCallback(this), false, false);
        container.addView(titleBar);
        // An 8 dp gap between the title bar and the divider. It has no children, so WRAP_CONTENT
        // gives it no width, and only its height matters.
        LinearLayout spacer = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LoginViewFactory.dpToPx(context, 8));
        spacer.setLayoutParams(layoutParams3);
        container.addView(spacer);
        // The divider image is looked up by name at runtime, like the background, so a missing
        // drawable also resolves to 0 and shows nothing.
        ImageView imageView = new ImageView(context);
        imageView.setBackgroundResource(context.getResources().getIdentifier(StringDecoder.decode(ResourceKeys.DIVIDER), StringDecoder.decode(ResourceKeys.DEF_TYPE), context.getPackageName()));
        container.addView(imageView);
        LinearLayout spacer1 = new LinearLayout(context);
        spacer1.setLayoutParams((new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LoginViewFactory.dpToPx(context, 16))));
        container.addView(spacer1);

        // Text block: txt1 on its own full-width line, then a row with txt2 followed by txt3.
        LinearLayout layout1 = new LinearLayout(context);
        layout1.setOrientation(LinearLayout.VERTICAL);
        layout1.setGravity(Gravity.CENTER);
        layout1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // These paddings are raw pixels, unlike the dp values converted through dpToPx elsewhere
        // in the card.
        layout1.setPadding(12, 0, 12, 0);
        // txt1 is the main message line, left-aligned inside the centered block.
        TextView textView = new TextView(context);
        textView.setTextColor(Color.parseColor("#555555"));
        textView.setTextSize(16);
        textView.setGravity(Gravity.LEFT);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(lp1);
        textView.setPadding(12, 0, 12, 0);
        textView.setText(txt1);
        // A horizontal row so the plain txt2 label and the blue, linked txt3 read as one line.
        LinearLayout child = new LinearLayout(context);
        child.setOrientation(LinearLayout.HORIZONTAL);
        child.setGravity(Gravity.LEFT);
        child.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        child.setPadding(12, 0, 12, 0);
        TextView text1 = new TextView(context);
        text1.setTextColor(Color.parseColor("#555555"));
        text1.setTextSize(16);
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        text1.setLayoutParams(lp3);
        text1.setText(txt2);
        TextView text2 = new TextView(context);
        text2.setTextColor(Color.BLUE);
        // TextView applies the auto-link mask when text is set, so the mask must come before
        // setText(txt3) for web addresses in txt3 to become clickable.
        text2.setAutoLinkMask(Linkify.WEB_URLS);
        text2.setTextSize(16);
        LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        text2.setLayoutParams(lp4);
        text2.setText(txt3);
        child.addView(text1);
        child.addView(text2);
        layout1.addView(textView);
        layout1.addView(child);
        container.addView(layout1);

        // Button row with 16 dp of top padding, separating it from the text block.
        LinearLayout btnlayout = new LinearLayout(context);
        LinearLayout.LayoutParams btnlayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        btnlayout.setLayoutParams(btnlayoutParams);
        btnlayout.setOrientation(LinearLayout.HORIZONTAL);
        btnlayout.setPadding(0, LoginViewFactory.dpToPx(context, 16), 0, 0);
        // Weight 1 with MATCH_PARENT makes the confirm area take the whole row, and right gravity
        // pushes the button to the right edge.
        LinearLayout.LayoutParams layoutParams0 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
        LinearLayout confirmlayout = new LinearLayout(context);
        confirmlayout.setLayoutParams(layoutParams0);
        confirmlayout.setPadding(LoginViewFactory.dpToPx(context, 16), 0, LoginViewFactory.dpToPx(context, 16), 0);
        confirmlayout.setGravity(Gravity.RIGHT);
        // A new factory is created for the button, although the title bar above used its own
        // separate instance.
        LoginViewFactory factory = new LoginViewFactory(context);
        confirmButton = factory.buildQuickLoginButton("确    定", false);
        confirmlayout.addView(confirmButton);
        btnlayout.addView(confirmlayout);
        // A 16 dp bottom spacer below the button row, matching the 16 dp top padding of the card.
        LinearLayout blankSpace = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LoginViewFactory.dpToPx(context, 16));
        blankSpace.setLayoutParams(layoutParams);
        // Children stack in addView order, so the button row must be added before the bottom
        // spacer to stay above it.
        container.addView(btnlayout);
        container.addView(blankSpace);

        // A display-sized wrapper, so the dialog content fills the window while the card keeps its
        // computed width.
        RelativeLayout relativeLayout = new RelativeLayout(context);
        // The context must be an Activity, or this cast throws ClassCastException. The wrapper
        // takes the full display size so the card sits inside a window-sized layout.
        int lw = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth(); //Activity都有此方法
        int lh = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
        // Uses the display's pixel width and height (lw by lh), not the card width.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(lw, lh);
        relativeLayout.setLayoutParams(params);
        relativeLayout.addView(container);
        // The listener is bound to the field just assigned above. The create methods all reassign
        // confirmButton, so binding must happen in the same call that built the button.
        confirmButton.setOnClickListener(new DismissClickListener(this));
        // Returns the wrapper rather than the card. Callers get a view whose confirm button
        // already has its listener.
        return relativeLayout;
    }

    /**
     * 余额相关界面
     */
    public View createRechargeView(Context context, String partnerId, String partnerOrder, String description, String notifyUrl, float price, String priceId, String appName, PayResultListener payresultlistener, boolean isInsufficient) {
        // 根布局
        LinearLayout container = new LinearLayout(context);
        // Same width rule as createMessageView: (screen * 2 - 50) / 2 for type 1, otherwise screen
        // / 2.
        int width = DisplayHelper.getInstance(context).getScreenWidth();
        // The mode and width reads repeat createMessageView, so all three cards get the same width
        // on a given screen.
        int type = DisplayHelper.getInstance(context).getScreenMode(context);
        if (1 == type) {
            width = DisplayHelper.getInstance(context).getScreenWidth() * 2 - 50;
        } else if (2 == type) {
            width = DisplayHelper.getInstance(context).getScreenWidth();
        } else {
            width = DisplayHelper.getInstance(context).getScreenWidth();
        }
        container.setLayoutParams(new LayoutParams(width / 2, LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.VERTICAL);
        // Same background lookup as the other cards. If the name doesn't resolve, the card has no
        // background.
        container.setBackgroundResource(context.getResources().getIdentifier(StringDecoder.decode(ResourceKeys.BACKGROUND), StringDecoder.decode(ResourceKeys.DEF_TYPE), context.getPackageName()));
        container.setPadding(0, LoginViewFactory.dpToPx(context, 16), 0, 0);

        // 标题栏与背景图
        LoginViewFactory factory = new LoginViewFactory(context);
        // The title shows appName, not a fixed string. EmptyCallbackA, bound to this instance, is
        // the title bar's callback.
        View titleBar = factory.buildTitleBar(appName, false, new EmptyCallbackA(this), false, false);
        container.addView(titleBar);

        // 分割线、空间条
        LinearLayout spacer = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LoginViewFactory.dpToPx(context, 8));
        spacer.setLayoutParams(layoutParams3);
        container.addView(spacer);
        ImageView imageView = new ImageView(context);
        imageView.setBackgroundResource(context.getResources().getIdentifier(StringDecoder.decode(ResourceKeys.DIVIDER), StringDecoder.decode(ResourceKeys.DEF_TYPE), context.getPackageName()));
        container.addView(imageView);// 中间的分割线
        LinearLayout spacer2 = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParamsSpace2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LoginViewFactory.dpToPx(context, 16));
        spacer2.setLayoutParams((layoutParamsSpace2));
        container.addView(spacer2);

        //提示语文本
        LinearLayout layoutcontainer = new LinearLayout(context);
        layoutcontainer.setOrientation(LinearLayout.VERTICAL);
        layoutcontainer.setGravity(Gravity.CENTER);
        layoutcontainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Raw 12 px side padding, the same as the message card's text block.
        layoutcontainer.setPadding(12, 0, 12, 0);
        TextView textView = new TextView(context);
        textView.setTextColor(Color.parseColor("#555555"));
        textView.setTextSize(16);
        LinearLayout.LayoutParams lpview = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(lpview);
        textView.setPadding(12, 0, 12, 0);
        // Both texts say the recharge went to the balance wallet. The insufficient variant adds
        // that it did not cover the item price.
        if (isInsufficient) {
            // isInsufficient decides only which of these two texts is shown. The rest of the card
            // and the button listener are the same in both cases.
            textView.setText("您充值的金额不足以支付该商品，已将此次充值的金额存入到您的余额钱包中！");
        } else {
            textView.setText("已将此次充值的金额存入到您的余额钱包中！");
        }
        layoutcontainer.addView(textView);
        container.addView(layoutcontainer);

        // 按钮
        LinearLayout layoutbtn = new LinearLayout(context);// 进行按钮布局
        LinearLayout.LayoutParams lpbtn = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutbtn.setLayoutParams(lpbtn);
        layoutbtn.setOrientation(LinearLayout.HORIZONTAL);
        layoutbtn.setPadding(0, LoginViewFactory.dpToPx(context, 16), 0, 0);
        LinearLayout.LayoutParams lpconfirm = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
        LinearLayout layoutconfirm = new LinearLayout(context);// 确定按钮区域
        layoutconfirm.setLayoutParams(lpconfirm);
        layoutconfirm.setPadding(LoginViewFactory.dpToPx(context, 16), 0, LoginViewFactory.dpToPx(context, 16), 0);
        layoutconfirm.setGravity(Gravity.RIGHT);
        LoginViewFactory factory2 = new LoginViewFactory(context);
        // Replaces confirmButton. The listener attached further down uses this new button.
        confirmButton = factory2.buildQuickLoginButton("确    定", false);
        layoutconfirm.addView(confirmButton);
        layoutbtn.addView(layoutconfirm);
        //空白条
        LinearLayout spacer3 = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParamsSpace3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LoginViewFactory.dpToPx(context, 16));
        spacer3.setLayoutParams(layoutParamsSpace3);
        container.addView(layoutbtn);
        container.addView(spacer3);

        // FULL_PARENT化
        RelativeLayout relativeLayout = new RelativeLayout(context);
        // Requires an Activity context, or the cast throws ClassCastException.
        int lw = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth(); //Activity都有此方法
        int lh = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(lw, lh);
        relativeLayout.setLayoutParams(params);
        // The card goes into the display-sized wrapper before the confirm listener is attached.
        // The listener is given the order data: partnerOrder, partnerId, description, price,
        // priceId and appName.
        relativeLayout.addView(container);

        // 绑定确定按钮动作
        confirmButton.setOnClickListener(new BalanceConfirmClickListener(this, partnerOrder, payresultlistener, context, partnerId, description, price, priceId, appName));

        // The returned wrapper's confirm button carries a BalanceConfirmClickListener built with
        // this instance and the result listener.
        return relativeLayout;

    }

    /**
     * 此方法用于生成支付失败重新登录页面
     */
    public View createLoginView(Context context, String partnerId, String partnerOrder, String description, String notifyUrl, float price, String priceId, PayResultListener payresultlistener, PayCallback CallBack, PayCallback2 payDialogCallBack) {
        // This card is shown when the user is not logged in. It always reports that the recharge
        // did not cover the price, whatever the caller's state.
        LinearLayout container = new LinearLayout(context);
        // Same width rule as the other cards: 695 px from a 720 px screen for type 1, 360 px
        // otherwise.
        int width = DisplayHelper.getInstance(context).getScreenWidth();
        int type = DisplayHelper.getInstance(context).getScreenMode(context);
        if (1 == type) {
            width = DisplayHelper.getInstance(context).getScreenWidth() * 2 - 50;
        } else if (2 == type) {
            width = DisplayHelper.getInstance(context).getScreenWidth();
        } else {
            width = DisplayHelper.getInstance(context).getScreenWidth();
        }
        // Card width follows the shared rule. For example, a 1080 px screen in mode 1 gives (2160
        // - 50) / 2 = 1055 px.
        container.setLayoutParams(new LayoutParams(width / 2, LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundResource(context.getResources().getIdentifier(StringDecoder.decode(ResourceKeys.BACKGROUND), StringDecoder.decode(ResourceKeys.DEF_TYPE), context.getPackageName()));
        container.setPadding(0, LoginViewFactory.dpToPx(context, 16), 0, 0);
        LoginViewFactory factory = new LoginViewFactory(context);
        // A fixed title meaning "payment failed". It ignores appName, which this method doesn't
        // take.
        String title = "支付失败";
        // EmptyCallbackB, bound to this instance, is the callback for this card's title bar.
        View titleBar = factory.buildTitleBar(title, false, new EmptyCallbackB(this), false, false);
        container.addView(titleBar);
        LinearLayout spacer = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LoginViewFactory.dpToPx(context, 8));
        spacer.setLayoutParams(layoutParams3);
        container.addView(spacer);
        ImageView imageView = new ImageView(context);
        imageView.setBackgroundResource(context.getResources().getIdentifier(StringDecoder.decode(ResourceKeys.DIVIDER), StringDecoder.decode(ResourceKeys.DEF_TYPE), context.getPackageName()));
        container.addView(imageView);// 中间的分割线
        LinearLayout spacer11 = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParamsSpace2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LoginViewFactory.dpToPx(context, 16));
        spacer11.setLayoutParams((layoutParamsSpace2));
        container.addView(spacer11);

        //提示语文本
        LinearLayout layoutcontainer = new LinearLayout(context);
        layoutcontainer.setOrientation(LinearLayout.VERTICAL);
        layoutcontainer.setGravity(Gravity.CENTER);
        layoutcontainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layoutcontainer.setPadding(12, 0, 12, 0);
        TextView textView = new TextView(context);
        textView.setTextColor(Color.parseColor("#555555"));
        textView.setTextSize(16);
        LinearLayout.LayoutParams lpview = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(lpview);
        textView.setPadding(12, 0, 12, 0);
        // A fixed message: the recharge amount doesn't cover the item, it is held in a temporary
        // account, and it moves to the balance wallet at the next login. No parameter changes it.
        textView.setText("您充值的金额不足以支付该商品，已将此次充值的金额存入到您的临时账户中，在您下次登录时将自动转入到您的余额钱包！");
        layoutcontainer.addView(textView);
        container.addView(layoutcontainer);

        // 按钮
        LinearLayout layoutbtn = new LinearLayout(context);// 进行按钮布局
        LinearLayout.LayoutParams lpbtn = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutbtn.setLayoutParams(lpbtn);
        layoutbtn.setOrientation(LinearLayout.HORIZONTAL);
        // 16 dp of top padding separates the two-button row from the message, as in the
        // single-button cards.
        layoutbtn.setPadding(0, LoginViewFactory.dpToPx(context, 16), 0, 0);
        // Both button areas use weight 1 with MATCH_PARENT, so the row splits equally between
        // register and login.
        LinearLayout.LayoutParams lpregist = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
        LinearLayout layoutregist = new LinearLayout(context);
        layoutregist.setLayoutParams(lpregist);
        // Asymmetric padding keeps 16 dp at the outer edges and 8 dp toward the middle, giving a
        // 16 dp total gap between the buttons.
        layoutregist.setPadding(LoginViewFactory.dpToPx(context, 16), 0, LoginViewFactory.dpToPx(context, 8), 0);
        // Left gravity keeps the register button against the left padding, while the login area
        // uses right gravity.
        layoutregist.setGravity(Gravity.LEFT);
        LinearLayout.LayoutParams lpconfirm = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
        LinearLayout layoutconfirm = new LinearLayout(context);// 重新登录按钮区域
        layoutconfirm.setLayoutParams(lpconfirm);
        layoutconfirm.setPadding(LoginViewFactory.dpToPx(context, 8), 0, LoginViewFactory.dpToPx(context, 16), 0);
        // Right gravity moves the login button to the right edge of its half of the row.
        layoutconfirm.setGravity(Gravity.RIGHT);
        LoginViewFactory factory2 = new LoginViewFactory(context);
        // registerButton is only assigned here, so the other create methods leave it at its
        // previous value or null.
        registerButton = factory2.buildQuickRegistButton("注    册", false);
        // The confirm button here is labelled for login, and it is built from a third factory
        // instance.
        confirmButton = new LoginViewFactory(context).buildQuickLoginButton("登    录", false);
        layoutregist.addView(registerButton);
        layoutconfirm.addView(confirmButton);
        layoutbtn.addView(layoutregist);
        // Register is added before login, so register sits on the left and login on the right.
        layoutbtn.addView(layoutconfirm);
        //空白条
        LinearLayout spacer3 = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParamsSpace3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LoginViewFactory.dpToPx(context, 16));
        spacer3.setLayoutParams(layoutParamsSpace3);
        container.addView(layoutbtn);
        // The button row and the 16 dp bottom spacer are added in that order, so the spacer ends
        // the card.
        container.addView(spacer3);

        // FULL_PARENT化
        RelativeLayout relativeLayout = new RelativeLayout(context);
        // Requires an Activity context, or the cast throws ClassCastException.
        int lw = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth(); //Activity都有此方法
        int lh = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(lw, lh);
        relativeLayout.setLayoutParams(params);
        // After wrapping, the two buttons get listeners built from the same order data and both
        // callbacks. Login gets PayConfirmClickListener and register gets PayRetryClickListener.
        relativeLayout.addView(container);

        //确定按钮和注册按钮动作监听
        confirmButton.setOnClickListener(new PayConfirmClickListener(this, context, partnerId, partnerOrder, description, price, priceId, payresultlistener, CallBack, payDialogCallBack));
        registerButton.setOnClickListener(new PayRetryClickListener(this, context, partnerId, partnerOrder, description, price, priceId, payresultlistener, CallBack, payDialogCallBack));
        // The caller shows the returned wrapper. registerButton and confirmButton now point at
        // this card's buttons until the next build.
        return relativeLayout;

    }

}
