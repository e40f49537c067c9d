/*
 * Keeps one shared connection object for wallet top-ups and starts a background task for each
 * payment method. getInstance creates the shared HttpHelper and the singleton only once, and on
 * every call points appContext at the caller's context. The constructor gathers device and app
 * details, builds a plain-text activation string and a field-by-field encoded base string, and
 * then starts the activation task and a pay-result check. Server-issued Alipay settings and the
 * pending union-pay order are kept in static and instance fields that the tasks read and write.
 */
package com.torsaria.pay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.torsaria.pay.recharge.BalanceCallback;

import java.util.Locale;

import org.w3c.dom.Document;

/**
 * 余额钱包充值连接类（PayConnect 的钱包一侧）
 */
@SuppressWarnings("deprecation")
public final class BalanceConnect {
    /**
     * Created lazily by getInstance and never replaced; later calls only swap appContext.
     */
    private static BalanceConnect sInstance = null;
    /**
     * Static, so it is built once per process even if construction were repeated.
     */
    static String activeParams = ""; // 激活参数
    static HttpHelper httpConnection;
    // 支付宝充值参数，由充值服务器下发
    static String alipayPartner = "";
    static String alipaySeller = "";
    static String alipayPrivateKey = "";
    static String alipayPublicKey = "";
    static String alipayNotifyUrl = "";
    static String payExtra = "";
    static String clientSource = "";
    /**
     * Overwritten by every getInstance call, so confirm and checkTclResult use the most recent
     * caller's context.
     */
    Context appContext = null; // 当前界面的上下文
    String baseParams = ""; // 加密后的应用信息
    /**
     * Reset to true at the start of every confirm call.
     */
    boolean confirmRetry = true;
    String channel = ""; // 渠道号
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread creates this
     * object.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    String udid = ""; // 设备识别码
    String appName = "";
    String returnUrl = "";
    // 银联充值：等待支付结果的订单
    String currentPayUuid = "";
    /**
     * Together with currentPayUuid and pendingCallback, this names the union-pay order that
     * checkTclResult queries; all three must be set before that call.
     */
    String pendingOrderId = "";
    BalanceCallback pendingCallback;
    private String appId = "";
    private String appVersion = "";
    private String packageName = "";
    private String subscriberId = "";
    private String networkType = "";
    private String macAddress = "";

    public static BalanceConnect getInstance(Context cxt) {
        // The HTTP helper is shared by all callers and is set up once, before the singleton is
        // built.
        if (httpConnection == null) {
            httpConnection = new HttpHelper(cxt);
            PayConnect.setWapConnected(cxt, httpConnection);
        }
        if (sInstance == null) {
            sInstance = new BalanceConnect(cxt);
        }
        sInstance.appContext = cxt;
        return sInstance;
    }

    private BalanceConnect(Context cxt) {
        appContext = cxt;
        // activeParams is built first, and its initParams call fills udid and packageName, so
        // buildBaseParams normally skips a second lookup.
        if ("".equals(activeParams)) {
            activeParams = buildActiveParams(cxt);
        }
        if ("".equals(baseParams)) {
            baseParams = buildBaseParams(cxt);
        }
        // Both tasks start on every construction, which getInstance allows only once per process.
        new ActiveConnectTask(this).execute(new Void[0]);
        startPayResultQuery(cxt, PayView.getPayResultListener());
    }

    /**
     * 设备与应用信息
     */
    void initParams(Context cxt) {
        // The four probes sit in separate try blocks, so a failure in one (for example a
        // SecurityException for a missing permission, or a null WifiInfo) leaves only that field
        // at its previous value. Within this first block, however, an exception skips the
        // remaining lookups.
        try {
            PayConnect resolver = new PayConnect();
            resolver.context = cxt;
            appId = resolver.resolveAppId();
            channel = resolver.resolveAppPid();
            udid = resolver.getDeviceId(cxt);
            packageName = cxt.getPackageName();
            // clientSource is static, so it holds the package name of the last context passed to
            // initParams.
            clientSource = packageName;
            PackageManager packageManager = cxt.getPackageManager();
            appName = String.valueOf(packageManager.getApplicationLabel(cxt.getApplicationInfo()));
            appVersion = packageManager.getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            subscriberId = ((TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Colons are stripped, so a MAC like "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
            macAddress = ((WifiManager) cxt.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress().replaceAll(":", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            NetworkInfo networkInfo = ((ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (networkInfo != null) {
                // The type name is lower-cased, e.g. "WIFI" becomes "wifi"; with no active network
                // the field keeps its old value.
                networkType = networkInfo.getTypeName().toLowerCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 激活参数（明文）
     */
    String buildActiveParams(Context cxt) {
        initParams(cxt);
        // Values are joined unencoded, and only spaces are escaped afterwards, e.g. a model "Pixel
        // 5" is sent as "Pixel%205"; package is the package name plus the context's simple class
        // name, such as ".MainActivity".
        String params = "app_id=" + appId + "&udid=" + udid + "&imsi=" + subscriberId + "&net=" + networkType
                + "&app_version=" + appVersion + "&sdk_version=" + PayConnect.LIBRARY_VERSION_NUMBER
                + "&device_model=" + Build.MODEL + "&platform=android&os_version=" + Build.VERSION.RELEASE
                + "&country_code=" + Locale.getDefault().getCountry() + "&language=" + Locale.getDefault().getLanguage()
                + "&package=" + cxt.getPackageName() + "." + cxt.getClass().getSimpleName();
        // app_pid is appended only when a channel was resolved, unlike buildBaseParams, which
        // always sends it.
        if (!PayTools.isNull(channel)) {
            params += "&app_pid=" + channel;
        }
        return params.replaceAll(" ", "%20");
    }

    protected String buildBaseParams(Context cxt) {
        // Runs initParams only when the device id or package name is still missing, e.g. when
        // called before buildActiveParams.
        if (PayTools.isNull(udid) || PayTools.isNull(packageName)) initParams(cxt);
        String baseParams = "";
        // Each value is encoded separately with the same fixed key, while the parameter names stay
        // in plain text.
        baseParams += "app_id=" + PayTools.getDesEncodeString(appId, "12345678");
        baseParams += "&app_pid=" + PayTools.getDesEncodeString(channel, "12345678");
        baseParams += "&udid=" + PayTools.getDesEncodeString(udid, "12345678");
        baseParams += "&mac=" + PayTools.getDesEncodeString(macAddress, "12345678");
        baseParams += "&imsi=" + PayTools.getDesEncodeString(subscriberId, "12345678");
        baseParams += "&package=" + PayTools.getDesEncodeString(packageName, "12345678");
        baseParams += "&net=" + PayTools.getDesEncodeString(networkType, "12345678");
        baseParams += "&platform=" + PayTools.getDesEncodeString("android", "12345678");
        baseParams += "&os_version=" + PayTools.getDesEncodeString(Build.VERSION.RELEASE, "12345678");
        baseParams += "&device_model=" + PayTools.getDesEncodeString(Build.MODEL, "12345678");
        baseParams += "&sdk_version=" + PayTools.getDesEncodeString(PayConnect.LIBRARY_VERSION_NUMBER, "12345678");
        return baseParams;
    }

    final boolean parseActiveResult(String result) {
        try {
            Document doc = PayTools.buildDocument(result);
            // A parse failure, a missing document or an exception gives false; the result is true
            // only when the Success tag's trimmed text is exactly "true".
            if (doc == null || doc.getElementsByTagName("Result") == null) return false;
            String status = PayTools.getNodeTrimValue(doc.getElementsByTagName("Success"));
            return "true".equals(status);
        } catch (Exception e) {
            return false;
        }
    }

    public void confirm(String orderId, int payType) {
        confirmRetry = true;
        // Uses appContext, the context from the latest getInstance call, not one supplied by the
        // caller.
        new BalanceConfirmTask(this, appContext, orderId, payType).execute(new Void[0]);
    }

    protected void startPayResultQuery(Context context, PayResultListener listener) {
        new BalanceCheckTask(this, context, listener).execute(new Void[0]);
    }

    /**
     * 查询充值结果
     */
    public void getPayResult(Context context, String userId, String orderId, String goodsName, String goodsDesc,
            String extra, String payUuid, BalanceCallback callback, ProgressDialog progressDialog) {
        // Hands the query to BalanceRechargeTask together with the caller's progress dialog.
        new BalanceRechargeTask(this, context, callback, payUuid, orderId, progressDialog).execute();
    }

    /**
     * 银行卡充值
     */
    public void bankPay(Context context, String orderId, String userId, float price, String goodsName,
            String goodsDesc, String syncUrl, BalanceCallback callback) {
        new PayecoOrderTask(this, context, orderId, userId, price, goodsName, goodsDesc, syncUrl, callback).execute(new Void[0]);
    }

    /**
     * 银联充值，结果由 PayView.onActivityResult 交给 checkTclResult
     */
    public void tclBankPay(Context context, String orderId, String userId, float price, String goodsName,
            String goodsDesc, String syncUrl, BalanceCallback callback) {
        // Sets the shared ServerConfig.statusCode to 1 before the order task starts.
        ServerConfig.statusCode = 1;
        new UnionPayOrderTask(this, context, orderId, userId, price, goodsName, goodsDesc, syncUrl, callback).execute();
    }

    /**
     * 支付宝充值
     */
    public void aliPay(Context context, String orderId, String userId, float price, String goodsName,
            String goodsDesc, String syncUrl, BalanceCallback callback) {
        new OrderSubmitTask2(this, context, orderId, userId, price, goodsName, goodsDesc, syncUrl, callback).execute(new Void[0]);
    }

    /**
     * 财付通充值
     */
    public void tenPay(Context context, String orderId, String userId, float price, String goodsName,
            String goodsDesc, String syncUrl, BalanceCallback callback) {
        new TenpayTask(this, context, orderId, userId, price, goodsName, goodsDesc, syncUrl, callback).execute();
    }

    /**
     * 充值卡充值：先输入卡号和密码
     */
    public void cardPay(final Context context, final String orderId, final String userId, final float price,
            final String goodsName, final String goodsDesc, final String syncUrl, final BalanceCallback callback) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Both fields accept digits only.
        final EditText cardNum = new EditText(context);
        cardNum.setHint("充值卡序列号");
        cardNum.setInputType(InputType.TYPE_CLASS_NUMBER);
        final EditText cardPwd = new EditText(context);
        cardPwd.setHint("充值卡密码");
        cardPwd.setInputType(InputType.TYPE_CLASS_NUMBER);
        layout.addView(cardNum);
        layout.addView(cardPwd);
        // The negative button has no listener; AlertDialog dismisses itself when either button is
        // pressed.
        new AlertDialog.Builder(context).setTitle("充值卡充值").setView(layout)
                .setPositiveButton("确  定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // price is passed twice: truncated to int for the card amount and as the
                        // original float, e.g. 9.9f gives 9 and 9.9.
                        new CardRechargeTask(BalanceConnect.this, context, (Dialog) dialog, orderId, userId,
                                cardNum.getText().toString(), cardPwd.getText().toString(), (int) price, goodsName,
                                goodsDesc, syncUrl, price, callback).execute(new Void[0]);
                    }
                }).setNegativeButton("取  消", null).create().show();
    }

    /**
     * 银联充值结果查询
     */
    public void checkTclResult() {
        // Reads the pending union-pay fields and appContext from this singleton at call time.
        new RechargeQueryTask(this, appContext, pendingCallback, currentPayUuid, pendingOrderId).execute();
    }
}
