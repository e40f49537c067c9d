/*
 * Shows a modal loading dialog with a spinner and a message. show builds the view with
 * buildLayout, which stores messageView and progressBar, and then displays it through
 * LoginViewFactory.showDialog with LoadingDismissCallback. showMessage swaps the text and
 * schedules DismissTimerTask. dismiss and setCancelable act only once show has set dialog; before
 * that they do nothing.
 */
package com.torsaria.pay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;


import java.util.Timer;

public class LoadingDialog {
    private TextView messageView;
    private ProgressBar progressBar;
    private Timer timer;
    /**
     * Null until show runs; LoadingDismissCallback reads it to cancel the dialog.
     */
    Dialog dialog;


    public void show(Context context, String message) {
        View v_view = buildLayout(context, message);
        // show must run before showMessage for the message change to be visible, because
        // messageView is created here.
        this.dialog = new LoginViewFactory(context).showDialog(v_view, new LoadingDismissCallback(this));
    }

    public View buildLayout(Context context, String msg) {
        LinearLayout v_root = new LinearLayout(context);
        // Spinner is 80 dp square and the message is 120 dp wide, converted to pixels by dpToPx.
        int iconSize = LoginViewFactory.dpToPx(context, 80);
        int progressSize = LoginViewFactory.dpToPx(context, 80);
        int messageSize = LoginViewFactory.dpToPx(context, 120);
        DisplayHelper.getInstance(context).getScreenMode(context);

        v_root.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        v_root.setOrientation(LinearLayout.VERTICAL);
        // getIdentifier returns 0 for a missing name, and setBackgroundResource(0) then leaves the
        // panel without a background.
        v_root.setBackgroundResource(context.getResources().getIdentifier("payeco_radiu_dialog", "drawable", context.getPackageName()));

        LinearLayout blankVrewLinearLayout0 = new LinearLayout(context);
        blankVrewLinearLayout0.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LoginViewFactory.dpToPx(context, 16)));
        v_root.addView(blankVrewLinearLayout0);

        LinearLayout v_loading = new LinearLayout(context);
        v_loading.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        v_loading.setGravity(Gravity.CENTER_HORIZONTAL);

        this.progressBar = new ProgressBar(context);


        LinearLayout.LayoutParams v_params = new LinearLayout.LayoutParams(iconSize,progressSize);
        this.progressBar.setLayoutParams(v_params);
        Drawable indeterminateDrawable =
                context.getResources().getDrawable(
                        context.getResources().getIdentifier(com.torsaria.pay.StringDecoder.decode(ResourceKeys.PROGRESS_DRAWABLE), com.torsaria.pay.StringDecoder.decode(ResourceKeys.DRAWABLE_TYPE), context.getPackageName()));
        this.progressBar.setIndeterminateDrawable(indeterminateDrawable);
        v_loading.addView(progressBar);

        v_root.addView(v_loading);

        LinearLayout blankVrewLinearLayout2 = new LinearLayout(context);
        blankVrewLinearLayout2.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LoginViewFactory.dpToPx(context, 8)));
        v_root.addView(blankVrewLinearLayout2);

        //消息行，单独的一行
        LinearLayout v_msg_row_1 = new LinearLayout(context);
        v_msg_row_1.setOrientation(LinearLayout.HORIZONTAL);
        v_msg_row_1.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        v_msg_row_1.setGravity(Gravity.CENTER_HORIZONTAL);
        this.messageView = new TextView(context);
        LinearLayout.LayoutParams txView_params = new LinearLayout.LayoutParams(messageSize,LayoutParams.WRAP_CONTENT);
        txView_params.gravity = Gravity.CENTER;
        messageView.setLayoutParams(txView_params);
        messageView.setGravity(Gravity.CENTER);
        // String.valueOf turns a null message into the text "null".
        messageView.setText(String.valueOf(msg));
        messageView.setTextSize(14);
        messageView.setTextColor(context.getResources().getColor(
                context.getResources().getIdentifier(
                        com.torsaria.pay.StringDecoder.decode(ResourceKeys.MESSAGE_TEXT_COLOR),
                        com.torsaria.pay.StringDecoder.decode(ResourceKeys.COLOR_TYPE), context
                                .getPackageName())));
        v_msg_row_1.addView(messageView);
        v_root.addView(v_msg_row_1);
        LinearLayout blankVrewLinearLayout1 = new LinearLayout(context);
        blankVrewLinearLayout1.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LoginViewFactory.dpToPx(context, 8)));
        v_root.addView(blankVrewLinearLayout1);

        return v_root;
    }

    /**
     * Updates the text, then schedules DismissTimerTask after 1000 ms on the Timer's own
     * background thread, not the UI thread. Each call cancels the Timer of the call before and
     * starts a new one, so only the latest message's dismiss stays scheduled.
     */
    public void showMessage(String str) {
        // The null check lets showMessage run before show; only the timer is scheduled then.
        if (this.messageView != null) {
            this.messageView.setText(str);
        }
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.timer = new Timer();
        this.timer.schedule(new DismissTimerTask(this), 1000L);
    }

    public void dismiss() {
        if ((this.dialog != null) && (this.dialog.isShowing())) {
            // cancel also fires any registered cancel listener before dismissing, unlike a plain
            // dismiss.
            this.dialog.cancel();
        }
    }

    public void setCancelable(boolean cancelable) {
        if (this.dialog != null) {
            // Has no effect if show has not run yet.
            this.dialog.setCancelable(cancelable);
        }
    }
}
