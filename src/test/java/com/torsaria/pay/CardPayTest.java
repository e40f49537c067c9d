/*
 * Drives PayConnect.cardPay through its recharge-card dialog under Robolectric, against a
 * PayServer started on a free port for each test. setUp points ServerConfig.primaryUrl at that
 * server and makes paused AsyncTasks run inline, so a submit sends its request at once, while
 * posted UI work waits until idle() drains the main looper. Each test opens the dialog with open()
 * and fills it through submit(). It may then mark the order paid on the server, idles, and checks
 * either the listener's recorded calls or the texts of the latest dialog.
 */
package com.torsaria.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import server.PayServer;

/** cardPay: the card dialog, the card order and the result poll's outcomes, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CardPayTest {

    /**
     * One entry per onPayFinish call, holding the six callback arguments in order, so a whole call
     * can be compared with a single list.
     */
    private final List<List<Object>> results = new ArrayList<List<Object>>();
    private final PayResultListener listener = new PayResultListener() {
        public void onPayFinish(Context ctx, String orderId, int code, String msg, int payType, float amount, String goodsName) {
            results.add(Arrays.<Object>asList(orderId, code, msg, payType, amount, goodsName));
        }
    };
    private PayServer server;
    private Activity host;
    private PayConnect connect;
    private Dialog cardDialog;

    @Before
    public void setUp() throws Exception {
        // Tasks run on the calling thread, so each request completes inside the call that starts
        // it; tearDown resets the executor so other test classes get the default back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Port 0 lets the server pick a free port, which baseUrl then reports.
        server = PayServer.start(0);
        ServerConfig.primaryUrl = server.baseUrl();
        PayConnect.PAY_NAME = "wallet-1";
        host = Robolectric.buildActivity(Activity.class).setup().get();
        connect = PayConnect.getInstance("app-1", "pid-1", host);
        // Drains whatever getInstance posted to the main looper before a test starts.
        idle();
    }

    @After
    public void tearDown() {
        host.finish();
        connect.close();
        server.stop();
        ShadowPausedAsyncTask.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first walk that collects every view of the given type in tree order. For that reason
     * index 0 of the EditText list is the first field laid out (card number) and index 1 the
     * second (password).
     */
    private static <T extends View> List<T> find(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, out);
        return out;
    }

    /**
     * Reads every TextView under the dialog's decor view, Buttons included since they extend
     * TextView, so tests can check messages without knowing view ids.
     */
    private static List<String> texts(Dialog dialog) {
        List<String> out = new ArrayList<String>();
        for (TextView t : find(dialog.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>()))
            out.add(t.getText().toString());
        return out;
    }

    private void open(String orderId, float price) {
        connect.cardPay(host, orderId, "goods-1", price, "金币", "一百金币", "1", listener);
        // The card dialog is taken as the latest dialog right after cardPay returns; later dialogs
        // replace it in getLatestDialog, but cardDialog keeps this reference.
        cardDialog = ShadowDialog.getLatestDialog();
    }

    /** Enters card number and password in the card dialog and presses "确定支付". */
    private void submit(String card, String pwd) {
        View root = cardDialog.getWindow().getDecorView();
        List<EditText> fields = find(root, EditText.class, new ArrayList<EditText>());
        fields.get(0).setText(card);
        fields.get(1).setText(pwd);
        // Clicks every button labelled 确定支付; if none matches, nothing is submitted and no toast
        // appears.
        for (Button b : find(root, Button.class, new ArrayList<Button>()))
            if ("确定支付".equals(b.getText().toString())) b.performClick();
    }

    @Test
    public void dialogRefusesMissingFieldsAndBackAsksBeforeClosing() {
        open("C-1", 100f);
        // The empty card number is checked first, so the missing password is only reported once a
        // number is present.
        submit("", "");
        assertEquals("请输入充值卡序列号", ShadowToast.getTextOfLatestToast());
        submit("1234567890", "");
        assertEquals("请输入充值卡密码", ShadowToast.getTextOfLatestToast());
        // Neither refused submit reached the server, so it holds no order.
        assertNull(server.lastOrderId());
        // 100 is the default selection; selecting position 0 changes it to 10 only after the
        // looper runs the spinner's selection callback.
        assertEquals(100, RechargeCardView.selectedAmount);
        find(cardDialog.getWindow().getDecorView(), Spinner.class, new ArrayList<Spinner>()).get(0).setSelection(0);
        idle();
        assertEquals(10, RechargeCardView.selectedAmount);

        // Back does not close the dialog directly: it raises a confirm dialog, and only that
        // dialog's positive button dismisses the card dialog.
        cardDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前操作未完成，确定放弃吗？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(cardDialog.isShowing());
    }

    @Test
    public void paidCardOfExactValueReportsSuccess() {
        open("C-2", 100f);
        submit("1234567890", "9876");
        // Marked after submit, once the order exists on the server; the result poll run by idle()
        // then finds it paid with the full 100.
        server.markCardPaid("C-2", 100f);
        idle();
        // Pay type 3 is the card channel; code 0 with 支付成功 is success, and the amount and goods
        // name are the order's own.
        assertEquals(Arrays.asList(Arrays.<Object>asList("C-2", 0, "支付成功", 3, 100f, "金币")), results);
        assertFalse(cardDialog.isShowing());
    }

    @Test
    public void unpaidCardShowsUnpaidDialog() {
        open("C-3", 100f);
        submit("1234567890", "9876");
        // Without markCardPaid the poll finds the order unpaid, a failure dialog is shown, and the
        // listener is never called.
        idle();
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("支付失败"));
        assertEquals(0, results.size());
    }

    @Test
    public void overpaidCardShowsBreakdown() {
        // Price 50 but the card paid 100: the result dialog shows the total deducted and the goods
        // price on separate lines, with amounts printed as floats such as 100.0.
        open("C-4", 50f);
        submit("1234567890", "9876");
        server.markCardPaid("C-4", 100f);
        idle();
        List<String> texts = texts(ShadowDialog.getLatestDialog());
        assertTrue(texts.toString(), texts.contains("总共扣除 100.0 元，其中：") && texts.contains("购买的商品价格为 50.0 元"));
    }
}
