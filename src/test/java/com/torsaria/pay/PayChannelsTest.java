/*
 * Runs each PayConnect payment channel end to end under Robolectric: UnionPay through tclBankPay,
 * Payeco bankPay, WeChat, Tenpay and Alipay, plus a wallet recharge poll. The PayServer supplies
 * orders and paid flags, and the SDK classes expose static setters (setNextResult, setNextPaid,
 * setNextPayResult) that decide the next payment's answer, so each test arranges that answer
 * before the call. AsyncTasks run inline and idle() drains the main looper. The listener records
 * every onPayFinish as a six-element list, which assertResult requires to be the only call. The
 * pay type codes in those lists tell channels apart: 1 bank card, 2 Alipay, 4 Tenpay, 6 UnionPay,
 * 7 WeChat.
 */
package com.torsaria.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;

import com.alipay.android.app.sdk.AliPay;
import com.payeco.android.plugin.PayecoPluginLoadingActivity;
import com.tenpay.android.service.TenpayServiceHelper;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import server.PayServer;

/** Each pay channel from the PayConnect call to the app's listener, against the server and SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PayChannelsTest {

    private final List<List<Object>> results = new ArrayList<List<Object>>();
    private final PayResultListener listener = new PayResultListener() {
        public void onPayFinish(Context ctx, String orderId, int code, String msg, int payType, float amount, String goodsName) {
            results.add(Arrays.<Object>asList(orderId, code, msg, payType, amount, goodsName));
        }
    };
    private PayServer server;
    private Activity host;
    private PayConnect connect;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = PayServer.start(0);
        ServerConfig.primaryUrl = server.baseUrl();
        // statusCode is static, so it is reset to a known value before each test.
        ServerConfig.statusCode = 0;
        host = Robolectric.buildActivity(Activity.class).setup().get();
        connect = PayConnect.getInstance("app-1", "pid-1", host);
        idle();
    }

    @After
    public void tearDown() {
        server.stop();
        ShadowPausedAsyncTask.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertResult(Object... expected) {
        // Requires exactly one recorded call equal to expected; no call or several calls fail.
        assertEquals(Arrays.asList(Arrays.asList(expected)), results);
    }

    /** tclBankPay from the pay screen: the UnionPay plugin's "pay_result" comes back to PayView. */
    private void unionPay(String answer) {
        // tclBankPay is called on the PayView that pay starts, because that activity receives the
        // plugin's result; the host only launches it.
        connect.pay(host, "U1", "goods-7", 6f, "金币", "100 金币", "1", listener);
        PayView view = Robolectric.buildActivity(PayView.class, shadowOf(host).getNextStartedActivity()).setup().get();
        idle();
        connect.tclBankPay(view, "U1", "goods-7", 6f, "金币", "100 金币", "1", listener);
        idle();
        ShadowActivity.IntentForResult plugin = shadowOf(view).getNextStartedActivityForResult();
        // A non-empty tn extra shows the server issued a transaction number before the plugin was
        // launched.
        assertTrue(plugin.intent.getStringExtra("tn").length() > 0);
        // With null no answer is preset, and unionPayCancelled shows that outcome is reported as
        // -1 支付取消.
        if (answer != null) PayActivity.setNextResult(answer);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, plugin.intent).setup().get();
        // Hands the plugin's result code and intent back to PayView, whose onActivityResult
        // reports to the listener.
        shadowOf(view).receiveResult(plugin.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
    }

    @Test
    public void unionPayPaid() {
        unionPay("success");
        assertResult("U1", 0, "支付成功", 6, 6f, "金币");
    }

    @Test
    public void unionPayCancelled() {
        unionPay(null);
        assertResult("U1", -1, "支付取消", 6, 6f, "金币");
    }

    @Test
    public void unionPayWithoutServer() {
        // Port 1 refuses connections, so the transaction number request fails and an alert asks
        // the user to retry.
        ServerConfig.primaryUrl = "http://127.0.0.1:1/"; // nothing listens there
        connect.tclBankPay(host, "U2", "goods-7", 6f, "金币", "100 金币", "1", listener);
        idle();
        assertEquals("连接支付服务器失败，请重试。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** bankPay: the Payeco plugin gets the decrypted order, answers by broadcast, the SDK asks the server. */
    private void bankPay(boolean paid) throws Exception {
        connect.bankPay(host, "B1", "goods-7", 6f, "金币", "100 金币", "1", listener);
        idle();
        Intent plugin = shadowOf(host).getNextStartedActivity();
        // The plugin receives the order as an upPay.Req XML document.
        assertTrue(plugin.getStringExtra("upPay.Req").contains("<upPay.Req>"));
        // Marked before the plugin runs, because the plugin's broadcast triggers the server query
        // that reads this flag.
        if (paid) server.markPaid("B1");
        Robolectric.buildActivity(PayecoPluginLoadingActivity.class, plugin).setup();
        idle();
        // Once the broadcast is handled, no receiver for the bankpay action is left registered.
        assertTrue(shadowOf(host.getApplication()).getReceiversForIntent(new Intent("com.wppay.bankpay.receiver")).isEmpty());
    }

    @Test
    public void bankPayPaid() throws Exception {
        bankPay(true);
        assertResult("B1", 0, "支付成功", 1, 6f, "金币"); // pay type 1 = bank card
    }

    @Test
    public void bankPayUnpaid() throws Exception {
        bankPay(false);
        assertTrue(results.isEmpty());
        // Unpaid leaves a dialog showing instead of calling the listener.
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the "未支付！" dialog
    }

    /** wxPay: the WeChat stand-in starts WXActivity with its pay response. */
    private void wxPay() {
        connect.wxPay(host, "W1", "goods-7", 6f, "金币", "100 金币", "1", listener);
        idle();
        Intent wx = shadowOf(host).getNextStartedActivity();
        assertEquals(WXActivity.class.getName(), wx.getComponent().getClassName());
        // create() runs WXActivity's onCreate, which reads the pay response from the intent and
        // reports it.
        Robolectric.buildActivity(WXActivity.class, wx).create();
    }

    @Test
    public void weChatPaid() {
        // 0 is reported as success; weChatCancelled shows the answer given when nothing is set.
        WXAPIFactory.setNextPayResult(0);
        wxPay();
        assertResult("W1", 0, "支付成功", 7, 6f, "金币");
    }

    @Test
    public void weChatCancelled() {
        wxPay();
        assertResult("W1", -1, "用户取消", 7, 6f, "金币");
    }

    @Test
    public void tenpayPaid() {
        TenpayServiceHelper.setNextPaid(true);
        connect.tenPay(host, "T1", "goods-7", 6f, "金币", "100 金币", "1", listener);
        idle();
        assertResult("T1", 0, "支付成功", 4, 6f, "金币");
    }

    @Test
    public void tenpayUnpaid() {
        // No setNextPaid call here; the Tenpay helper's answer is taken as unpaid and reported as
        // -1 支付未完成.
        connect.tenPay(host, "T1", "goods-7", 6f, "金币", "100 金币", "1", listener);
        idle();
        assertResult("T1", -1, "支付未完成", 4, 6f, "金币");
    }

    /** A wallet recharge by Tenpay asks for its result with the wallet's channel code, as the other recharge polls. */
    @Test
    public void tenpayRechargePollCarriesWalletChannel() {
        // PAY_NAME and the wallet channel are saved, then restored before the assertions, so a
        // failing assertion cannot leave them changed for later tests.
        String name = PayConnect.PAY_NAME;
        PayConnect.PAY_NAME = "wallet-user";
        BalanceConnect wallet = BalanceConnect.getInstance(host);
        idle();
        String channel = wallet.channel;
        wallet.channel = "pid-9";
        TenpayServiceHelper.setNextPaid(true);
        wallet.tenPay(host, "T3", "goods-7", 6f, "余额钱包", "余额钱包充值", "", (c, code, msg, money, all, id, type) -> { });
        idle();
        PayConnect.PAY_NAME = name;
        wallet.channel = channel;
        String poll = server.lastRequest();
        assertTrue(poll, poll.contains("pay_uuid="));
        // The channel parameter comes last in the poll request as URL-encoded DES text under key
        // 12345678; offset 9 skips "&channel=", and decoding must give back pid-9.
        assertEquals("pid-9", PayTools.getDesDecodeString(Uri.decode(poll.substring(poll.indexOf("&channel=") + 9)), "12345678"));
    }

    @Test
    public void tenpayShortToken() {
        // TenpayPayment is called directly with the token "short", which is rejected, and only a
        // toast reports it.
        new TenpayPayment(host, listener).startPay("goods-7", "T2", 6f, "金币", "", "short", "p", "", "", "", "");
        assertEquals("订单信息不完整，请重试！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alipayPaid() {
        AliPay.setNextPaid(true);
        connect.aliPay(host, "A1", "goods-7", 6f, "金币", "100 金币", "1", listener);
        idle();
        assertResult("A1", 0, "支付成功", 2, 6f, "金币");
        // The order string sent to the Alipay SDK begins with the partner id from the server's
        // config, followed by the seller field.
        assertTrue(AliPay.lastOrderInfo, AliPay.lastOrderInfo.startsWith("partner=\"" + PayServer.ALIPAY_PARTNER + "\"&seller=\""));
    }

    /** An Alipay answer whose content no longer matches its signature is not paid. */
    @Test
    public void alipayTamperedResultIsNotPaid() {
        // The verifying key matches server.rsaPrivateKey, so only the changed content can make
        // verification fail.
        PayConnect.alipayPublicKey = server.rsaPublicKey();
        String content = "out_trade_no=\"A2\"&total_fee=\"6.0\"";
        String signed = content + "&sign_type=\"RSA\"&sign=\"" + RsaSignUtil.sign(content, server.rsaPrivateKey()) + "\"";
        PayRequest request = new PayRequest(host, listener);
        request.subject = "A2";
        // Message what 1 carries the raw SDK answer: status 9000 with the signed content, in which
        // total_fee is changed from 6.0 to 0.1 after signing.
        request.handler.handleMessage(Message.obtain(null, 1, "resultStatus={9000};memo={};result={" + signed.replace("6.0", "0.1") + "}"));
        // The request was built directly with only subject set, so the listener gets amount 0 and
        // an empty goods name.
        assertResult("A2", -1, "支付结果验证失败", 2, 0f, "");
    }

    @Test
    public void alipayCancelled() {
        connect.aliPay(host, "A1", "goods-7", 6f, "金币", "100 金币", "1", listener);
        idle();
        // The SDK's cancel code 6001 is passed through as the result code, not mapped to -1.
        assertResult("A1", 6001, "用户中途取消支付操作", 2, 6f, "金币");
    }
}
