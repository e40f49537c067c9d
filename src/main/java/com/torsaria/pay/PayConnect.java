/*
 * Builds and holds a single shared payment client that gathers app and device details, turns them
 * into a plain query string and a second string of per-field encoded values, and starts a
 * connection check as soon as it is constructed. Callers get the client through getInstance, which
 * saves the app id and channel id to shared preferences so that resolveAppId and resolveAppPid can
 * fall back to them later. Each payment entry point checks its inputs, such as a missing name or
 * more than two decimal places, then hands off to its own task class, which receives this
 * instance. Much of the state is static and shared by every instance and task: connectParams,
 * appId, payTypeOrder, SESSIONID and the Alipay credentials. close() clears the shared instances
 * and credentials once the hosting activity is finishing.
 */
package com.torsaria.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torsaria.pay.recharge.CheckResultListener;
import com.torsaria.pay.dialog.PaymentStarter;

import java.util.Locale;

import org.w3c.dom.Document;

/**
 * 支付连接类
 */
@SuppressWarnings("deprecation")
public final class PayConnect {
    /**
     * Written to the log by initParams and copied into sdkVersion, so it appears in both the plain
     * and the encoded parameter strings.
     */
    public static final String LIBRARY_VERSION_NUMBER = "4.2.2p";
    @SuppressWarnings("unused")
    private CheckConnectTask initTask = null;
    /**
     * Read by resolveAppId, resolveAppPid, confirm and close; close casts it to Activity, so it
     * only has an effect when this is an activity.
     */
    Context context = null;
    /**
     * Shared instance returned by both getInstance overloads; it is rebuilt while connectParams is
     * empty or appId is unresolved, and close sets it to null.
     */
    private static PayConnect sInstance = null;
    /**
     * Telephony device id set by initParams, or macDeviceId when telephony gives none; it is sent
     * as a plain connect parameter.
     */
    String deviceId = "";// 识别码
    private String deviceModel = "";// 手机型号
    private String platform = "";
    private String osVersion = ""; // 操作系统版本
    private String countryCode = ""; // 国别码
    private String languageCode = ""; // 语言码
    /**
     * Static, so every instance and task sees the id most recently resolved by initParams.
     */
    static String appId = ""; // 应用程序ID
    private String appVersion = "";
    static String sdkVersion = "";
    static String appName = ""; // 应用名称
    /**
     * Channel id from resolveAppPid; getParamsForConnect only adds it when it is non-empty.
     */
    String appPid = ""; // 渠道号
    /**
     * Built by appending in getParamsForConnect, so the constructor builds it only while it is
     * still empty; after that it is reused by every later instance.
     */
    static String connectParams = "";
    /**
     * Both stay 0 until initParams reads the display metrics; getParamsForConnect sends the size
     * only when both are positive.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    private String subscriberId = "";
    private String networkType = "";
    /**
     * Both branches of the MAC lookup in initParams set it to the decoded prefix followed by
     * macAddress; when the address is unknown, string concatenation appends the text null, so the
     * value is never empty.
     */
    private String macDeviceId = "";
    final String macLabel = "mac";
    /**
     * Values passed to getInstance(id, pid, cxt). The code-supplied app id wins in resolveAppId,
     * but for the channel id the manifest value wins in resolveAppPid.
     */
    static String configAppId = "";
    private static String configAppPid = "";
    /**
     * Comma list of pay type codes passed to PayView by pay(); isPayResultSuccess replaces it with
     * the server's list, or with its own fallback order when the server sends none.
     */
    static String payTypeOrder = "1,2,4,3,6,5,7";
    /**
     * Copy of deviceId taken near the end of initParams; buildEncryptedParams runs initParams
     * again while this or appId is still empty.
     */
    String deviceIdCache = ""; // 设备识别码
    String macAddress = "";
    String packageName = ""; // 包名
    public static String PAY_NAME = null;
    public static float PAY_BALANCE = 0; // 余额
    static PayConnect legacyInstance;
    /**
     * Set by initParams from deviceIdCache, macAddress and a fixed suffix; close removes a stored
     * session id from preferences but does not reset this field.
     */
    public static String SESSIONID = ""; // 会话标识(串)
    /**
     * One HttpHelper for the whole process, created by the first getInstance call;
     * setLoading(true) is applied to it when the active network's extra info names a wap access
     * point.
     */
    static HttpHelper networkStateHandler;
    /**
     * Instance field, so every new instance builds its own string in the constructor.
     */
    String encryptedParams = ""; // 加密后的应用信息
    /**
     * Each payment method stores its newest task in the matching field here, replacing the one
     * from the previous call.
     */
    AliPayTask aliPayTask;
    PluginPayTask bankPayTask;
    TenpayOrderTask tenPayTask;
    WeChatPayTask wxPayTask;
    UnionPayTask tclBankPayTask;
    protected static String alipayPartner = "";
    protected static String alipaySeller = "";
    protected static String alipayPrivateKey = "";
    protected static String alipayPublicKey = "";
    protected static String alipayNotifyUrl = "";
    /**
     * Handler tied to the looper of the thread that creates the instance.
     */
    final Handler mainHandler = new Handler();
    static Context bankPayContext; // 银行卡支付插件的上下文
    static boolean isPaying_WX = false; // 微信 H5 支付进行中
    Dialog loadingDialog; // 微信 H5 支付页
    boolean payCancelled = false;
    /**
     * Package-visible flags; confirm sets confirmPending to true before every PayConfirmTask it
     * starts.
     */
    boolean confirmPending = true;

    /***
     * CMWAP 网络判断
     *
     * @param mContext 当前上下文
     * @param handler2 HttpHelper
     */
    public static void setCmwapConnected(Context mContext, HttpHelper handler2) {
        // Looks only at the currently active network; with no active network or no extra info, the
        // handler is left as it is.
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // Unlike setWapConnected, this matches a literal substring and has no try/catch around the
        // lookup.
        if (info != null && info.getExtraInfo() != null && info.getExtraInfo().toLowerCase().contains("wap")) {
            handler2.setLoading(true);
        }
    }

    /**
     * 设置微信支付 AppId
     *
     * @param id 微信 AppId
     */
    public static void setWxAppID(String id) {
        PayView.setWxappid(id);
    }

    /**
     * 初始化 PayConnect
     *
     * @param id  应用 Id
     * @param pid 渠道号
     * @param cxt
     * @return PayConnect
     */
    public static PayConnect getInstance(String id, String pid, Context cxt) {
        // Both static fields are overwritten on every call, even with empty values, before
        // anything is checked.
        configAppId = id;
        configAppPid = pid;
        // Ids are saved only when an app id was given; commit() writes synchronously, so
        // resolveAppId and resolveAppPid in this same run can read them back from preferences.
        if (!PayTools.isNull(configAppId)) {
            SharedPreferences.Editor prefs = cxt.getSharedPreferences(StringDecoder.decode(StringKeys.PREFS_NAME), android.content.Context.MODE_PRIVATE).edit();
            prefs.putString(StringDecoder.decode(StringKeys.KEY_APP_ID), configAppId);
            prefs.putString(StringDecoder.decode(StringKeys.KEY_APP_PID), configAppPid);
            prefs.commit();
        }
        // The wap check here runs only when the helper is first created; the one-argument overload
        // below repeats it on every call through setWapConnected.
        if (networkStateHandler == null) {
            networkStateHandler = new HttpHelper(cxt);
            setCmwapConnected(cxt, networkStateHandler);
        }
        // When an instance already exists, the overload is not called, so newly passed ids only
        // take effect once an instance is built again.
        if (sInstance == null) {
            sInstance = getInstance(cxt);
        }
        return sInstance;
    }

    /**
     * 初始化 PayConnect
     *
     * @param cxt
     * @return PayConnect
     */
    public static PayConnect getInstance(Context cxt) {
        // The wap check runs on every call, so setLoading(true) can be applied later if the device
        // moves to a wap access point; nothing here ever sets it back to false.
        if (networkStateHandler == null) networkStateHandler = new HttpHelper(cxt);
        if (networkStateHandler != null) setWapConnected(cxt, networkStateHandler);
        // Rebuilds when an app id was never resolved. For example, if the first build ran before
        // any id was set, a later call rebuilds the instance; the static connectParams built
        // earlier is kept, while the new instance's encoded string picks up the newly resolved id
        // through buildEncryptedParams.
        if (sInstance == null || "".equals(connectParams) || PayTools.isNull(appId)) {
            try {
                sInstance = new PayConnect(cxt);
            } catch (Exception e) {
                // A failed build is only logged, and the previous sInstance, which may be null, is
                // returned.
                e.printStackTrace();
            }
        }
        return sInstance;
    }

    /**
     * Resolves the app id in this order: the value passed to getInstance, then the manifest
     * meta-data under the decoded key (which is also saved to preferences), then the saved
     * preference; it logs which source was used.
     */
    protected String resolveAppId() {
        String appID = configAppId;
        if (PayTools.isNull(appID)) {
            try {
                String packageName = context.getPackageName();
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                if (appInfo.metaData != null) appID = appInfo.metaData.getString(StringDecoder.decode(StringKeys.KEY_APP_ID));
                if (!PayTools.isNull(appID)) {
                    Log.d(StringDecoder.decode(StringKeys.LOG_TAG), "APP_ID(manifest) : " + appID.trim());
                    SharedPreferences.Editor prefs = context.getSharedPreferences(StringDecoder.decode(StringKeys.PREFS_NAME), android.content.Context.MODE_PRIVATE).edit();
                    prefs.putString(StringDecoder.decode(StringKeys.KEY_APP_ID), appID);
                    prefs.commit();
                } else {
                    // Falls back to the value saved by an earlier run; the default is empty, and
                    // an error is logged when nothing is saved.
                    appID = context.getSharedPreferences(StringDecoder.decode(StringKeys.PREFS_NAME), android.content.Context.MODE_PRIVATE).getString(StringDecoder.decode(StringKeys.KEY_APP_ID), "");
                    if (PayTools.isNull(appID)) {
                        Log.e(StringDecoder.decode(StringKeys.LOG_TAG), StringDecoder.decode(StringKeys.MSG_APP_ID_NOT_SET));
                    } else {
                        Log.i(StringDecoder.decode(StringKeys.LOG_TAG), "APP_ID(cache) : " + appID);
                    }
                }
            } catch (Exception e) {
                // Any failure, such as an unknown package name, is only printed, and whatever
                // appID held at that point is returned.
                e.printStackTrace();
            }
        } else {
            Log.i(StringDecoder.decode(StringKeys.LOG_TAG), "APP_ID(code) : " + appID);
        }
        return appID;
    }

    /**
     * Resolves the channel id with the manifest first, then the value passed to getInstance, then
     * the saved preference; this order is the reverse of resolveAppId, where the code-supplied
     * value wins.
     */
    protected String resolveAppPid() {
        String appPID = "";
        try {
            // A separate inner try, so a failed manifest lookup still falls through to the code
            // and preference fallbacks below.
            try {
                String packageName = context.getPackageName();
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                if (appInfo.metaData != null) appPID = appInfo.metaData.getString(StringDecoder.decode(StringKeys.KEY_APP_PID));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!PayTools.isNull(appPID)) {
                Log.d(StringDecoder.decode(StringKeys.LOG_TAG), "AppPId(manifest) : " + appPID.trim());
                SharedPreferences.Editor prefs = context.getSharedPreferences(StringDecoder.decode(StringKeys.PREFS_NAME), android.content.Context.MODE_PRIVATE).edit();
                prefs.putString(StringDecoder.decode(StringKeys.KEY_APP_PID), appPID);
                prefs.commit();
            } else {
                if (!PayTools.isNull(configAppPid)) {
                    appPID = configAppPid;
                    Log.d(StringDecoder.decode(StringKeys.LOG_TAG), "AppPId(code) : " + appPID.trim());
                } else {
                    appPID = context.getSharedPreferences(StringDecoder.decode(StringKeys.PREFS_NAME), android.content.Context.MODE_PRIVATE).getString(StringDecoder.decode(StringKeys.KEY_APP_PID), "");
                    if (PayTools.isNull(appPID)) {
                        Log.e(StringDecoder.decode(StringKeys.LOG_TAG), "App_Pid is not setted!");
                    } else {
                        Log.i(StringDecoder.decode(StringKeys.LOG_TAG), "APP_PID(cache) : " + appPID);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appPID;
    }

    /**
     * Leaves context null and starts no connection check; the parameter strings are built only by
     * the context-taking constructor.
     */
    public PayConnect() {
    }

    /**
     * 初始化PayConnect
     */
    private PayConnect(Context cxt) {
        // Set first because buildEncryptedParams calls initParams, whose resolveAppId and
        // resolveAppPid read this field rather than an argument.
        context = cxt;

        // Built only once per process, since the static string grows by appending; the constructor
        // stores the returned copy with spaces escaped.
        if ("".equals(connectParams)) {
            connectParams = getParamsForConnect(cxt);
        }
        // Prepares a looper for the calling thread when it has none; calling Looper.prepare on a
        // thread that already has one throws, hence the check.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        if ("".equals(encryptedParams)) {
            encryptedParams = buildEncryptedParams(cxt);
        }
        // Started last, after both parameter strings exist, and given this instance.
        initTask = new CheckConnectTask(this);
        initTask.execute();
    }

    /**
     * 构造联网参数
     */
    public String getParamsForConnect(Context cxt) {
        // Stores the context because the resolve helpers called by initParams read the field.
        this.context = cxt;
        initParams(cxt);
        // 构造初始化参数。
        connectParams += StringDecoder.decode(StringKeys.PARAM_APP_ID) + "=" + appId + "&";
        connectParams += StringDecoder.decode(StringKeys.CONNECT_DEVICE_ID) + "=" + deviceId + "&";
        connectParams += StringDecoder.decode(StringKeys.PARAM_SUBSCRIBER_ID) + "=" + subscriberId + "&";
        connectParams += StringDecoder.decode(StringKeys.PARAM_NETWORK_TYPE) + "=" + networkType + "&";
        connectParams += StringDecoder.decode(StringKeys.PARAM_APP_VERSION) + "=" + appVersion + "&";
        connectParams += StringDecoder.decode(StringKeys.CONNECT_SDK_VERSION) + "=" + sdkVersion + "&";
        connectParams += StringDecoder.decode(StringKeys.PARAM_DEVICE_MODEL) + "=" + deviceModel + "&";
        connectParams += StringDecoder.decode(StringKeys.PARAM_PLATFORM) + "=" + platform + "&";
        connectParams += StringDecoder.decode(StringKeys.PARAM_OS_VERSION) + "=" + osVersion + "&";
        connectParams += StringDecoder.decode(StringKeys.PARAM_COUNTRY_CODE) + "=" + countryCode + "&";
        connectParams += StringDecoder.decode(StringKeys.PARAM_LANGUAGE_CODE) + "=" + languageCode + "&";
        // Package name and the context's simple class name joined with a dot, e.g.
        // com.example.app.MainActivity.
        connectParams += StringDecoder.decode(StringKeys.PARAM_PACKAGE) + "=" + cxt.getPackageName() + "." + cxt.getClass().getSimpleName();//增加自己的包名和类名

        if (appPid != null && !"".equals(appPid)) {
            connectParams += "&";
            connectParams += StringDecoder.decode(StringKeys.PARAM_APP_PID) + "=" + appPid;
        }
        // Both must be positive, so a failed metrics read, which leaves 0, sends no size at all.
        if (screenWidth > 0 && screenHeight > 0) {
            connectParams += "&";
            connectParams += StringDecoder.decode(StringKeys.PARAM_SCREEN_WIDTH) + "=" + screenWidth + "&";
            connectParams += StringDecoder.decode(StringKeys.PARAM_SCREEN_HEIGHT) + "=" + screenHeight;
        }
        // 编码。
        return connectParams.replaceAll(" ", "%20");
    }

    protected String buildEncryptedParams(Context cxt) {
        // Runs initParams again when the device id or app id is still empty, for example on an
        // instance whose fields were never filled.
        if (PayTools.isNull(deviceIdCache) || PayTools.isNull(appId)) initParams(cxt);
        String encryptedParams = "";
        // Each entry is a decoded label followed by the value passed through
        // PayTools.getDesEncodeString, all with the same decoded key; no separator is added
        // between entries here.
        encryptedParams += StringDecoder.decode(StringKeys.ENC_APP_ID) + PayTools.getDesEncodeString(appId, StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
        encryptedParams += StringDecoder.decode(StringKeys.ENC_APP_PID) + PayTools.getDesEncodeString(appPid, StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
        encryptedParams += StringDecoder.decode(StringKeys.ENC_DEVICE_ID) + PayTools.getDesEncodeString(deviceIdCache, StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
        encryptedParams += StringDecoder.decode(StringKeys.ENC_MAC) + PayTools.getDesEncodeString(macAddress, StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
        encryptedParams += StringDecoder.decode(StringKeys.ENC_SUBSCRIBER_ID) + PayTools.getDesEncodeString(subscriberId, StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
        encryptedParams += StringDecoder.decode(StringKeys.ENC_PACKAGE) + PayTools.getDesEncodeString(packageName, StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
        encryptedParams += StringDecoder.decode(StringKeys.ENC_NETWORK_TYPE) + PayTools.getDesEncodeString(networkType, StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
        encryptedParams += StringDecoder.decode(StringKeys.ENC_PLATFORM) + PayTools.getDesEncodeString(platform, StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
        encryptedParams += StringDecoder.decode(StringKeys.ENC_OS_VERSION) + PayTools.getDesEncodeString(osVersion, StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
        encryptedParams += StringDecoder.decode(StringKeys.ENC_DEVICE_MODEL) + PayTools.getDesEncodeString(deviceModel, StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
        encryptedParams += StringDecoder.decode(StringKeys.ENC_SDK_VERSION) + PayTools.getDesEncodeString(sdkVersion, StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ=="));
        return encryptedParams;
    }

    /**
     * 获取设备识别码
     */
    public String getDeviceId(Context cxt) {
        // These locals hide the fields of the same names, so this lookup leaves the instance state
        // unchanged.
        String deviceId = "";
        String macAddress = "";
        try {
            TelephonyManager tm = (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);
            // The telephony id is preferred; the MAC-based id is used only when it is empty.
            if (tm != null) deviceId = tm.getDeviceId();
            //以下为没有IMEI的机型处理
            if (PayTools.isNull(deviceId)) {
                WifiManager wifi = (WifiManager) cxt.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifi.getConnectionInfo();
                // Colons are removed, so AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF.
                macAddress = info.getMacAddress().replaceAll(":", "");
                if (PayTools.isNull(macAddress)) {
                    // With neither a telephony id nor a MAC, the empty telephony value is returned
                    // as is.
                    return deviceId;
                }
                deviceId = StringDecoder.decode(StringKeys.MAC_DEVICE_ID_PREFIX) + macAddress;
                return deviceId;
            }

        } catch (Exception e) {
            // A failed lookup, such as a missing permission or no Wi-Fi service, is only logged,
            // and the value reached so far is returned.
            Log.w(StringDecoder.decode(StringKeys.LOG_TAG), StringDecoder.decode(StringKeys.MSG_DEVICE_ID_FAILED));
        }
        return deviceId;
    }

    /**
     * SDK 初始化参数
     */
    @SuppressLint("DefaultLocale")
    public void initParams(Context cxt) {
        // Everything runs inside one outer try that is silently caught, so a failing step skips
        // all later steps. For example, if getSubscriberId throws, then packageName, appName, the
        // MAC, network type, deviceId, SESSIONID and screen size keep their earlier values.
        PackageManager packageManager = cxt.getPackageManager();
        try {
            Log.d(StringDecoder.decode(StringKeys.LOG_TAG), StringDecoder.decode(StringKeys.LOG_SDK_VERSION_PREFIX) + LIBRARY_VERSION_NUMBER);
            // The ids are resolved first, so they are set even when a later step fails.
            appId = resolveAppId();
            appPid = resolveAppPid();
            appVersion = packageManager.getPackageInfo(cxt.getPackageName(), 0).versionName;
            platform = StringDecoder.decode(StringKeys.PLATFORM_ANDROID);
            deviceModel = Build.MODEL;
            osVersion = Build.VERSION.RELEASE;
            countryCode = Locale.getDefault().getCountry();
            languageCode = Locale.getDefault().getLanguage();
            TelephonyManager telephonyManager = (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);
            subscriberId = telephonyManager.getSubscriberId();
            packageName = cxt.getPackageName();
            appName = String.valueOf(packageManager.getApplicationLabel(cxt.getApplicationInfo()));
            try {
                WifiManager wifi = (WifiManager) cxt.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifi.getConnectionInfo();
                macAddress = info.getMacAddress().replaceAll(":", "");
                // An empty address becomes null, which macDeviceId below then carries as the text
                // null.
                if (PayTools.isNull(macAddress)) macAddress = null;
                macDeviceId = StringDecoder.decode(StringKeys.MAC_DEVICE_ID_PREFIX) + macAddress;
            } catch (Exception e) {
                // On failure, macAddress keeps any value from an earlier run; only an empty one is
                // turned into null.
                if (PayTools.isNull(macAddress)) macAddress = null;
                macDeviceId = StringDecoder.decode(StringKeys.MAC_DEVICE_ID_PREFIX) + macAddress;
                Log.w(StringDecoder.decode(StringKeys.LOG_TAG), "Permission.ACCESS_WIFI_STATE is not found or the device is Emulator, Please check it!");
            }
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // For a non-Wi-Fi network the lowercased type name is used, e.g. mobile; for Wi-Fi
                // the lowercased extra info is used instead. With no active network the else
                // branch throws, and the catch leaves networkType unchanged.
                if (null != networkInfo && !networkInfo.getTypeName().toLowerCase().equals(StringDecoder.decode(StringKeys.NETWORK_TYPE_WIFI))) {
                    networkType = networkInfo.getTypeName().toLowerCase();
                } else {
                    networkType = networkInfo.getExtraInfo().toLowerCase();
                }
                Log.d(StringDecoder.decode(StringKeys.LOG_TAG), StringDecoder.decode(StringKeys.ENC_NETWORK_TYPE) + networkType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            sdkVersion = LIBRARY_VERSION_NUMBER;
            TelephonyManager localTelephonyManager = ((TelephonyManager) cxt.getSystemService(android.content.Context.TELEPHONY_SERVICE));
            if (localTelephonyManager != null) {
                deviceId = localTelephonyManager.getDeviceId();
                // Falls back to the MAC-based id when telephony returns none.
                if (PayTools.isNull(deviceId) && !"".equals(macDeviceId.trim())) {
                    deviceId = macDeviceId;
                }
            } else {
                deviceId = null;
            }
            deviceIdCache = deviceId;

            // Recomputed on every initParams call from the device id, the MAC and a fixed suffix,
            // passed through PayTools.getDesString.
            SESSIONID = PayTools.getDesString(deviceIdCache + macAddress + "401", "YOUR_KEY");

            try {
                // Screen size is in pixels; a failure here is ignored and leaves the previous
                // values, 0 on the first run.
                DisplayMetrics dm = new DisplayMetrics();
                WindowManager wm = (WindowManager) cxt.getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(dm);
                screenWidth = dm.widthPixels;
                screenHeight = dm.heightPixels;
            } catch (Exception e) {

            }
        } catch (Exception localException) {
        }
    }

    /**
     * Parses the server's XML reply and returns true only when the success element's trimmed text
     * is exactly true, so True or 1 count as failure.
     */
    final boolean isPayResultSuccess(String payResultXML) {
        try {
            Document doc = PayTools.buildDocument(payResultXML);
            if (doc == null || doc.getElementsByTagName(StringDecoder.decode(StringKeys.TAG_RESULT)) == null) return false;
            String status = (PayTools.getNodeTrimValue(doc.getElementsByTagName(StringDecoder.decode(StringKeys.TAG_SUCCESS))));
            // Side effect on every successful parse, even when the payment failed: later pay()
            // calls send the server's order, or this fallback order, which starts with 5 unlike
            // the field's first default.
            payTypeOrder = PayTools.getNodeTrimValue(doc.getElementsByTagName(StringDecoder.decode(StringKeys.TAG_PAY_TYPES)));
            if (PayTools.isNull(payTypeOrder)) payTypeOrder = "5,1,2,4,3,6,7";
            Log.e("pay_type=", payTypeOrder + "  !!!");
            if (status != null && status.equals("true")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // Any parse or lookup exception counts as failure; payTypeOrder may already have been
            // updated by then.
            return false;
        }
    }

    /**
     * WAP 网络判断
     */
    protected static void setWapConnected(Context context, HttpHelper stateHandler) {
        // Same test as setCmwapConnected, but the keyword is decoded and exceptions are caught and
        // printed.
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if ((info != null) && (info.getExtraInfo() != null) && (info.getExtraInfo().toLowerCase().contains(StringDecoder.decode(StringKeys.WAP_KEYWORD)))) {
                stateHandler.setLoading(true);// 此处对应wap代理
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭支付界面
     */
    public void closePayView(Context context) {
        // Finishes the context only when its class is exactly PayView, since a subclass has a
        // different canonical name, and it is not already finishing; other contexts are ignored.
        String contextCanonicalName = context.getClass().getCanonicalName();
        if (!PayTools.isNull(contextCanonicalName) && contextCanonicalName.equals(PayView.class.getCanonicalName()) && !(((Activity) context).isFinishing())) ((Activity) context).finish();
    }

    /**
     * 联网支付
     */
    public void pay(Context context, String orderId, String goodsId, float paymentAmount, String goodsName, String goodsInfo, String goodsNumber, PayResultListener payResultListener) {
        // Opens PayView with the order details as extras; the amount goes in as a float extra.
        Intent intent = new Intent(context, PayView.class);
        intent.putExtra(StringDecoder.decode(StringKeys.EXTRA_ORDER_NO), orderId);//提交订单号
        intent.putExtra(StringDecoder.decode(StringKeys.EXTRA_PRODUCT_NAME), goodsId);//计费点标识
        intent.putExtra(StringDecoder.decode(StringKeys.EXTRA_TITLE), goodsName);//商品名称
        intent.putExtra(StringDecoder.decode(StringKeys.EXTRA_AMOUNT), paymentAmount);
        intent.putExtra(StringDecoder.decode(StringKeys.EXTRA_REMARK), goodsInfo);//商品描述
        intent.putExtra(StringDecoder.decode(StringKeys.EXTRA_DESCRIPTION), goodsNumber);//商品数量
        // Sends the current payTypeOrder, which an earlier isPayResultSuccess may have replaced.
        intent.putExtra(StringDecoder.decode(StringKeys.EXTRA_PAY_TYPES), payTypeOrder);//支付方式

        // The listener is registered statically before the activity starts, and the same listener
        // is also given to the result check task below.
        PayView.setPayResultListener(payResultListener);
        context.startActivity(intent);
        // The result check task starts right after startActivity returns, so it runs alongside the
        // payment screen.
        startPayResultQuery(context, payResultListener);
    }

    /***
     * 银行支付
     *
     * @param context         上下文
     * @param orderId
     * @param goodsId         商品Id
     * @param paymentAmount   支付金额
     * @param goodsName       商品名称
     * @param goodsInfo       商品描述
     * @param goodsNumber     商品数量
     * @param payResultListener
     */
    public void bankPay(Context context, String orderId, String goodsId, float paymentAmount, String goodsName, String goodsInfo, String goodsNumber, PayResultListener payResultListener) {
        // Counts decimal places from String.valueOf(float): 12.5f gives 12.5 and then 5, which
        // passes; 10f gives 10.0 and then 0, which passes; 0.123f gives 123, which fails; 1.0E-4
        // gives 0E-4, four characters, which fails.
        String smallNumber = "";
        try {
            String payment = String.valueOf(paymentAmount);
            smallNumber = payment.substring(payment.indexOf(".") + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (PayTools.isNull(goodsName)) {
            // A missing name is only logged; no dialog is shown and the listener is not called.
            Log.e(StringDecoder.decode(StringKeys.LOG_TAG), "************ " + StringDecoder.decode(StringKeys.MSG_PARAM_NULL) + "************");
        } else {
            // An empty description falls back to the goods name.
            if (PayTools.isNull(goodsInfo)) goodsInfo = goodsName;
            if (!PayTools.isNull(smallNumber) && smallNumber.length() <= 2) {

                bankPayTask = new PluginPayTask(this, context, orderId, goodsId, paymentAmount, goodsName, goodsInfo, goodsNumber, payResultListener);
                bankPayTask.execute();
            } else {
                PayTools.showDialog(context, "提示", "金额小数位数输入错误，请保证最多两位小数", android.R.drawable.ic_dialog_info);
            }
        }
    }

    /***
     * 充值卡支付
     *
     * @param context           上下文
     * @param orderId  订单ID号
     * @param goodsId
     * @param paymentAmount     支付金额
     * @param goodsName         商品名称
     * @param goodsInfo         商品描述
     * @param goodsNumber
     * @param payResultListener 监听回调
     */
    public void cardPay(Context context, String orderId, String goodsId, float paymentAmount, String goodsName, String goodsInfo, String goodsNumber, PayResultListener payResultListener) {
        // The card form dialog is created first so that the abandon confirmation's positive
        // listener can be bound to it.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Dialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog cancelDialog = builder.setTitle("提示").setMessage("当前操作未完成，确定放弃吗？").setPositiveButton("确  定", new CardPayPositiveListener(this, dialog)).setNegativeButton("取  消", new CardPayNegativeListener(this)).create();
        // Unlike the other entry points, a missing name here only logs and the card form is still
        // built.
        if (PayTools.isNull(goodsName)) {
            Log.e(StringDecoder.decode(StringKeys.LOG_TAG), "************ " + StringDecoder.decode(StringKeys.MSG_PARAM_NULL) + "************");
        } else {
            if (PayTools.isNull(goodsInfo)) goodsInfo = goodsName;
        }
        final View view = RechargeCardView.createRechargeView(context, dialog, orderId, goodsId, paymentAmount, goodsName, goodsInfo, goodsNumber, payResultListener);
        if (view != null) {
            // The key listener gets the abandon confirmation and the context, together with this
            // instance.
            dialog.setOnKeyListener(new CardPayKeyListener(this, cancelDialog, context));
            float[] outerRadii;
            float radius = 5f;
            // RoundRectShape takes eight radii, an x and a y for each of the four corners; all are
            // 5.
            outerRadii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
            ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(outerRadii, null, null));
            // Alpha 00 makes the background fully transparent, so only the 20-pixel padding around
            // the card view remains.
            sd.getPaint().setColor(Color.parseColor("#00FFFFFF"));
            sd.setPadding(20, 20, 20, 20);
            // Must come before setContentView, since window features cannot be requested after
            // content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(sd);
            dialog.setContentView(view);
            // Touches outside the dialog do not close it, so leaving the form goes through the key
            // listener.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            PayTools.showDialog(context, "提示", "支付功能异常，请重试", android.R.drawable.ic_dialog_alert);
        }
    }

    protected void startCardPayTask(Context context, Dialog dialog, String card, String code, String amount, String orderId, int isSubscribe, String code1, String account, String productName, float paymentAmount, PayResultListener payResultListener) {
        // Each call creates and starts a new CardPayTask with this instance and the card dialog.
        new CardPayTask(this, context, dialog, card, code, amount, orderId, isSubscribe, code1, account, productName, paymentAmount, payResultListener).execute();
    }

    /**
     * 获取支付结果
     *
     * @param context
     * @param paymentAmount
     * @param accountPwd    账户密码
     * @param responseStr   响应结果
     * @param payType       支付方式
     * @param banckType     网银标识
     * @param payInfo       支付信息
     * @param loadDialog    加载进度条
     * @param payCallback   支付结果回调事件
     */
    public void getPayResult(Context context, float paymentAmount, final String accountPwd, String responseStr, String payType, String banckType, String payInfo, ProgressDialog loadDialog, PayResultListener payCallback) {
        // Each call starts a new PayStatusQueryTask with this instance.
        new PayStatusQueryTask(this, paymentAmount, accountPwd, context, responseStr, payType, banckType, payInfo, loadDialog, payCallback).execute();
    }

    /**
     * 支付宝支付
     */
    public void aliPay(Context context, String tDealSeq, String cpProductName, float paymentAmount, String cpProductDes, String cpProductDetail, String cpProductNum, PayResultListener payCallback) {
        // The outer try catches anything thrown while checking inputs or starting the task; here
        // the required field is the description, not the product name.
        try {
            String smallNumber = "";
            try {
                String payment = String.valueOf(paymentAmount);
                smallNumber = payment.substring(payment.indexOf(".") + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (PayTools.isNull(cpProductDes)) {
                Log.e(StringDecoder.decode(StringKeys.LOG_TAG), "************ " + StringDecoder.decode(StringKeys.MSG_PARAM_NULL) + " ************");
            } else {
                if (PayTools.isNull(cpProductDetail)) cpProductDetail = cpProductDes;
                // Same two-decimal rule as bankPay, using the digits after the first dot of
                // String.valueOf(float).
                if (!PayTools.isNull(smallNumber) && smallNumber.length() <= 2) {
                    aliPayTask = new AliPayTask(this, context, tDealSeq, cpProductName, paymentAmount, cpProductDes, cpProductDetail, cpProductNum, payCallback);
                    aliPayTask.execute();
                } else {
                    PayTools.showDialog(context, "提示", "金额小数位数输入错误，请保证最多两位小数", android.R.drawable.ic_dialog_info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 财付通支付
     *
     * @param context
     * @param tDealSeq
     * @param cpProductName
     * @param paymentAmount
     * @param cpProductDes
     * @param subject
     * @param cpsOrder
     * @param payCallback
     */
    public void tenPay(Context context, String tDealSeq, String cpProductName, float paymentAmount, String cpProductDes, String subject, String cpsOrder, PayResultListener payCallback) {
        // Same decimal rule and required description as aliPay, plus a subject that is limited in
        // length.
        try {
            String smallNumber = "";
            try {
                String payment = String.valueOf(paymentAmount);
                smallNumber = payment.substring(payment.indexOf(".") + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (PayTools.isNull(cpProductDes)) {
                Log.e(StringDecoder.decode(StringKeys.LOG_TAG), "************ " + StringDecoder.decode(StringKeys.MSG_PARAM_NULL) + " ************");
            } else {
                try {
                    // The subject falls back to the description and is cut to its first 32
                    // characters; a 40-character description sends only its first 32.
                    if (PayTools.isNull(subject)) subject = cpProductDes;
                    if (subject.length() > 32) {
                        subject = subject.substring(0, 32);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!PayTools.isNull(smallNumber) && smallNumber.length() <= 2) {
                    tenPayTask = new TenpayOrderTask(this, context, tDealSeq, cpProductName, paymentAmount, cpProductDes, subject, cpsOrder, payCallback);
                    tenPayTask.execute();
                } else {
                    PayTools.showDialog(context, "提示", "金额小数位数输入错误，请保证最多两位小数", android.R.drawable.ic_dialog_info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 释放实例并清除缓存数据
     */
    public void close() {
        // Acts only when the stored context is an activity that is finishing; a non-activity
        // context makes the cast throw, the catch prints it, and nothing is cleared.
        try {
            if (context != null) {
                if (((Activity) context).isFinishing()) {
                    if (sInstance != null) sInstance = null;
                    if (legacyInstance != null) legacyInstance = null;
                    if (alipayPartner != null) alipayPartner = null;
                    if (alipaySeller != null) alipaySeller = null;
                    if (alipayPrivateKey != null) alipayPrivateKey = null;
                    if (alipayPublicKey != null) alipayPublicKey = null;
                    SharedPreferences sharedata = context.getSharedPreferences(StringDecoder.decode("N4sKwb1RDpN1eimqpm8uH5KAkGiB0Baq"), android.content.Context.MODE_PRIVATE);
                    // Writing null through SharedPreferences.Editor removes the session id key
                    // from this preferences file.
                    sharedata.edit().putString(StringDecoder.decode(StringKeys.KEY_SESSION_ID), null).commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void confirm(String orderId, int resultCode) {
        // Sets the flag before starting the task, which uses the stored context rather than one
        // passed in.
        confirmPending = true;
        new PayConfirmTask(this, context, orderId, resultCode).execute();
    }

    protected void startPayResultQuery(Context context, PayResultListener listener) {
        // Started by pay() with the same listener that was given to PayView.
        new PayResultCheckTask(this, context, listener).execute();
    }

    /**
     * 手机充值
     *
     * @param context         上下文
     * @param orderId         订单ID号
     * @param goodsId         商品Id
     * @param paymentAmount   支付金额
     * @param goodsName       商品名称
     * @param goodsInfo       商品描述
     * @param goodsNumber     商品数量
     * @param rechargeConfig
     */
    public void wapsPay(Context context, String orderId, String goodsId, float paymentAmount, String goodsName, String goodsInfo, String goodsNumber, PaymentStarter rechargeConfig) {
        // A missing name is only logged; there is no decimal-place check here, unlike the other
        // payment methods.
        if (PayTools.isNull(goodsName)) {
            Log.e(StringDecoder.decode(StringKeys.LOG_TAG), "************" + StringDecoder.decode(StringKeys.MSG_PARAM_NULL) + " ************");
        } else {
            if (PayTools.isNull(goodsInfo)) goodsInfo = goodsName;
            if (!PayTools.isNull(paymentAmount + "")) {
                // Passes the PaymentStarter where the other methods pass a result listener.
                new PayRequestTask(this, context, orderId, goodsId, paymentAmount, goodsName, goodsInfo, goodsNumber, rechargeConfig).execute();
            } else {
                PayTools.showDialog(context, "提示", "请您检查您的金额输入！", android.R.drawable.ic_dialog_info);
            }
        }
    }

    /**
     * 余额
     *
     * @param context                 上下文
     * @param balanceQueryListener    余额查询结果监听
     */
    public void wapsCheck(Context context, CheckResultListener balanceQueryListener) {
        PayTools utility = new PayTools(context);
        // Connectivity is checked first; when offline, a dialog is shown and no query task starts.
        if (utility.isConnect()) {
            new BalanceQueryTask(this, context, balanceQueryListener).execute();
        } else {
            PayTools.showDialog(context, "提示", "网络连接异常，请检查", android.R.drawable.ic_dialog_info);
        }
    }

    /**
     * 微信支付
     *
     * @param context
     * @param orderIdOld
     * @param orderId
     * @param paymentAmount
     * @param goodsName
     * @param goodsSummary
     * @param productName
     * @param payResultListener
     */
    public void wxPay(Context context, String orderIdOld, String orderId, float paymentAmount, String goodsName, String goodsSummary, String productName, PayResultListener payResultListener) {
        // A ServerConfig.statusCode of 1 is reset to 0 before a new WeChat payment; any other
        // value is kept.
        if (ServerConfig.statusCode == 1) ServerConfig.statusCode = 0;
        String smallNumber = "";
        try {
            String payment = String.valueOf(paymentAmount);
            smallNumber = payment.substring(payment.indexOf(".") + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (PayTools.isNull(goodsName)) {
            // A missing name is only logged, with a literal message instead of the decoded one.
            Log.e(StringDecoder.decode(StringKeys.LOG_TAG), "************ GoodsName is null ************");
        } else {
            if (PayTools.isNull(goodsSummary)) goodsSummary = goodsName;
            // Same two-decimal rule as bankPay.
            if (!PayTools.isNull(smallNumber) && smallNumber.length() <= 2) {

                wxPayTask = new WeChatPayTask(this, context, orderIdOld, orderId, paymentAmount, goodsName, goodsSummary, productName, payResultListener);
                wxPayTask.execute();
            } else {
                PayTools.showDialog(context, "提示", "金额小数位数输入错误，请保证最多两位小数", android.R.drawable.ic_dialog_info);
            }
        }
    }

    /***
     * 银联支付
     *
     * @param context
     * @param tradeNo
     * @param orderId
     * @param paymentAmount
     * @param goodsName
     * @param goodsInfo
     * @param goodsNumber
     * @param payResultListener
     */
    public void tclBankPay(Context context, String tradeNo, String orderId, float paymentAmount, String goodsName, String goodsInfo, String goodsNumber, PayResultListener payResultListener) {
        // Same status reset as wxPay, done before the inputs are checked.
        if (ServerConfig.statusCode == 1) {
            ServerConfig.statusCode = 0;
        }
        String smallNumber = "";
        try {
            String payment = String.valueOf(paymentAmount);
            smallNumber = payment.substring(payment.indexOf(".") + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (PayTools.isNull(goodsName)) {
            Log.e(StringDecoder.decode(StringKeys.LOG_TAG), "************ " + StringDecoder.decode(StringKeys.MSG_PARAM_NULL) + "************");
        } else {
            if (PayTools.isNull(goodsInfo)) goodsInfo = goodsName;
            // Same two-decimal rule as bankPay; a failing amount shows a dialog and starts no
            // UnionPayTask.
            if (!PayTools.isNull(smallNumber) && smallNumber.length() <= 2) {
                tclBankPayTask = new UnionPayTask(this, context, tradeNo, orderId, paymentAmount, goodsName, goodsInfo, goodsNumber, payResultListener);
                tclBankPayTask.execute();
            } else {
                PayTools.showDialog(context, "提示", "金额小数位数输入错误，请保证最多两位小数", android.R.drawable.ic_dialog_info);
            }
        }
    }

    /**
     * 获取支付结果（带查询地址的调用，地址由 ServerConfig 决定）
     */
    protected void getPayResult(Context context, String url, float paymentAmount, String accountPwd, String responseStr, String payType, String banckType, String payInfo, ProgressDialog loadDialog, PayResultListener payCallback) {
        // The url argument is not used; this delegates to the overload without it.
        getPayResult(context, paymentAmount, accountPwd, responseStr, payType, banckType, payInfo, loadDialog, payCallback);
    }

}
