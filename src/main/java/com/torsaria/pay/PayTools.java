/*
 * Shared static helpers for the payment package: parameter ciphering through DesCipher, money and
 * order-number formatting, key=value parsing, screen-size buckets, alert dialogs, and XML parsing.
 * Only isConnect and getHttpResponse need an instance, because they use the stored context and
 * build and run an HTTP request. Parsing helpers return null instead of throwing, so callers must
 * check for null results.
 */
package com.torsaria.pay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import java.io.ByteArrayInputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * SDK 公共工具：参数 DES 编码、XML 读取、对话框、网络请求。
 */
@SuppressWarnings("deprecation")
public class PayTools {
    /**
     * Used only by the instance methods; the static helpers take their context as an argument.
     */
    private Context context;

    public PayTools(Context context) {
        this.context = context;
    }

    public static boolean isNull(String value) {
        // True for null, empty or blank text, and for the exact lowercase word "null"; " null "
        // with spaces is not matched because that comparison is on the untrimmed value.
        return value == null || "".equals(value.trim()) || "null".equals(value);
    }

    /** 协议参数的 DES 编码（DES/CBC，Base64） */
    public static String getDesEncodeString(String value, String key) {
        // A new DesCipher is built for each call, so no cipher state is shared between calls.
        return new DesCipher(key).encrypt(value);
    }

    public static String getDesDecodeString(String value, String key) {
        return new DesCipher(key).decrypt(value);
    }

    public static String getDesString(String value, String key) {
        return getDesEncodeString(value, key);
    }

    public static String getDesEncode_forPri(String value, String key) {
        return value;
    }

    public static String getDesDecode_forPri(String value, String key) {
        return value;
    }

    public static String getEncodeString(String value) {
        return value;
    }

    public static String getDecodeString(String value) {
        return value;
    }

    public static String getDecFormat(float value) {
        // Always two decimals with rounding, for example 12.5 becomes "12.50" and 3.456 becomes
        // "3.46".
        return new DecimalFormat("0.00").format(value);
    }

    /** 商户订单号：时间戳加随机数 */
    public static String getOutTradeNo() {
        // The random part is 10000 plus a value in 0..89999, so it is always five digits and the
        // whole number is 19 digits, for example 20240101093000 followed by 48213.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (new Random().nextInt(90000) + 10000);
    }

    /** "k1=v1{sep}k2=v2" 形式的串转为 JSON（值中可含 '='） */
    public static JSONObject string2JSON(String value, String sep) throws Exception {
        JSONObject json = new JSONObject();
        // String.split treats sep as a regular expression, so separators such as "|" or "." must
        // be escaped by the caller.
        for (String pair : value.split(sep)) {
            int index = pair.indexOf("=");
            // Only the first '=' splits a pair, so "b=x=y" gives key b with value "x=y"; pairs
            // with no '=' or with an empty key are skipped, and a repeated key keeps its last
            // value.
            if (index > 0) json.put(pair.substring(0, index), pair.substring(index + 1));
        }
        return json;
    }

    /** 屏幕宽度档位：240/320/720/1080 */
    public static int getDisplaySize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The smaller side is used, so portrait and landscape give the same bucket; for example
        // 480 falls into 720 and 1200 into 1080.
        int width = Math.min(dm.widthPixels, dm.heightPixels);
        if (width <= 240) return 240;
        if (width <= 320) return 320;
        if (width <= 720) return 720;
        return 1080;
    }

    public static void showDialog(Context context, String title, String message, int icon) {
        showDialog(context, title, message, icon, null);
    }

    public static void showDialog(Context context, String title, String message, int icon, DialogInterface.OnClickListener listener) {
        try {
            // The listener may be null, in which case the button only closes the dialog.
            new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(message)
                    .setPositiveButton("确定", listener).create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isConnect() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // False both when there is no active network and when it exists but is not connected.
        return info != null && info.isConnected();
    }

    /**
     * 发出请求；地址不是绝对地址时以 ServerConfig.getPrimaryUrl() 为基础。参数表为空时用 GET。
     *
     * @return [0] 为 HttpResponse
     */
    public Object[] getHttpResponse(String url, List params, Object extra) throws Exception {
        // A relative path is prefixed with ServerConfig.getPrimaryUrl(), so "pay/query" becomes
        // the primary base followed by "pay/query".
        if (!url.startsWith("http://") && !url.startsWith("https://")) url = ServerConfig.getPrimaryUrl() + url;
        StringBuilder safe = new StringBuilder();
        for (char c : url.toCharArray()) {
            // Printable ASCII other than the listed characters is kept, including '%', so existing
            // escapes pass through; anything else is percent-encoded from its UTF-8 bytes, for
            // example a space becomes %20 and '中' becomes %E4%B8%AD.
            if (c > 32 && c < 127 && "\"<>\\^`{|}".indexOf(c) < 0) safe.append(c);
            else for (byte b : String.valueOf(c).getBytes("UTF-8")) safe.append(String.format("%%%02X", b & 0xff));
        }
        HttpUriRequest request;
        // A null or empty parameter list gives a GET; otherwise the parameters go into a UTF-8
        // form body of a POST.
        if (params == null || params.isEmpty()) {
            request = new HttpGet(safe.toString());
        } else {
            HttpPost post = new HttpPost(safe.toString());
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            request = post;
        }
        // A new DefaultHttpClient is created per call, and the response is the only element of the
        // returned array.
        return new Object[]{new DefaultHttpClient().execute(request)};
    }

    public static Document buildDocument(String data) {
        Document document = null;
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // 禁止 DOCTYPE，防止外部实体注入；解析器不支持该特性时忽略
            try {
                documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (Exception ignored) {
            }
            // The text is parsed as UTF-8 bytes, so a declared encoding in the XML header must
            // agree with that.
            ByteArrayInputStream inputStream = new ByteArrayInputStream(data.getBytes("UTF-8"));
            // Any failure to parse, including malformed XML or a rejected DOCTYPE, leaves document
            // null, and that is what the caller gets.
            document = documentBuilderFactory.newDocumentBuilder().parse(inputStream);
        } catch (Exception e) {
        }
        return document;
    }

    public static String getNodeTrimValue(NodeList list) {
        // Only the first matching element is read; an empty list gives null.
        Element element = (Element) list.item(0);
        String textValue = "";
        if (element != null) {
            NodeList list2 = element.getChildNodes();
            int nodeCount = list2.getLength();
            for (int i = 0; i < nodeCount; i++) {
                Node node = list2.item(i);
                if (node != null) {
                    // All child node values are joined in order before trimming.
                    textValue += node.getNodeValue();
                }
            }
            // The empty check happens before trimming, so whitespace-only content returns "" while
            // no content returns null.
            if (textValue == null || textValue.equals("")) return null;
            textValue = textValue.trim();
            return textValue;
        }
        return null;
    }
}
