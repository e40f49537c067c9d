/*
 * PayServer: a STAND-IN for the SDK maker's payment server, not the real server.
 *
 * It is a billing and sign-in stand-in for tests and the README example: one plain Java file on the JDK's
 * com.sun.net.httpserver, bound to 127.0.0.1. Run it with
 *     java stubs/server/PayServer.java PORT
 * or start it in-process with PayServer.start(port) and point ServerConfig.primaryUrl at baseUrl().
 *
 * It answers each request the SDK sends, in the XML tags / JSON keys its caller parses (see
 * the SDK's request builders), decrypting the DES parameters with the keys the code
 * uses ("5qNBMgKfurbO63QyiPnRyQ==", "12345678", "YOUR_DES_KEY"; DES/CBC/PKCS5Padding, IV 1..8, first 8 key
 * bytes, Base64). It keeps what it is told: accounts (register, login, user lookup), wallet balances per user,
 * a device balance and the orders the SDK submits. Nothing gets paid by itself: every payment and recharge
 * stays unpaid until a test calls markPaid / markCardPaid, except a wallet payment, which the wallet balance
 * pays when it covers the amount (otherwise it is refused).
 *
 * Routes (path after the base URL; requests whose address getter is blank arrive at the root with their
 * parameters in the path, and are told apart by their parameter set):
 *   connect/active                      connect:   <Result><Success>true</Success><Pay_Types>..</Pay_Types>
 *   ...gzasKkBPHBqlqf9-cwqXF_vfYl6ZW_82{login|register|userinfo|modifypwd}?info=DES(query)  JSON
 *   pay/record                          pay record (pay_uuid); pay_type 5 = wallet payment
 *   pay/status, iuuc/resultNotify/getOrderInfo   card/pay status poll (resultCode 1 paid, 5 unpaid)
 *   order/unionpay|wechat|tenpay|bank|alipay|card, iuuc/wxpay/directorder   channel order submits
 *   root: pay_uuid=..            order/recharge status poll (Result_Code success | unpaid | fail)
 *         user_id=.. alone       device balance
 *         base + order_id + pay_type   confirm
 *         any other parameters   pending pay-result check (base params only; resultCode 1 for a paid,
 *                                unconfirmed payment of this device, else resultCode 0)
 */
package server;


import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PayServer {

    /** DES keys the SDK uses: the main key, the key of BalanceConnect and the status tasks, and TenpayTask / UnionPayOrderTask's. */
    static final String KEY_MAIN = "5qNBMgKfurbO63QyiPnRyQ==";
    static final String KEY_DIGITS = "12345678";
    static final String KEY_PLACEHOLDER = "YOUR_DES_KEY";
    static final String[] KEYS = {KEY_DIGITS, KEY_MAIN, KEY_PLACEHOLDER};
    /** The hidden (not absolute) base of the SessionClient requests; they arrive as path text. */
    static final String SESSION_BASE = "gzasKkBPHBqlqf9-cwqXF_vfYl6ZW_82";
    static final byte[] IV = {1, 2, 3, 4, 5, 6, 7, 8};

    public static final String ALIPAY_PARTNER = "2088000000000000";
    static final String ALIPAY_SELLER = "seller@pay.example";
    static final String WX_APP_ID = "wxstandin0000000";
    static final String MCH_ID = "1900000109";

    /** One order the SDK submitted (channel order submit and/or pay record). */
    static final class Order {
        String id;
        String payUuid;
        String userId = "";     // the app's user id (user_id)
        String username = "";   // the wallet account (username of the pay record)
        String goodsName = "";
        String udid = "";
        String cardNum = "";
        float amount;
        int payType;
        boolean recharge;       // a wallet recharge (BalanceConnect): paying it adds to the wallet of username
        boolean paid;
        boolean refused;
        boolean confirmed;
        float cardValue = -1f;  // set by markCardPaid
        String refuseReason = "";
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, String> accounts = new HashMap<String, String>();
    private final Map<String, Float> balances = new HashMap<String, Float>();
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private final AtomicLong counter = new AtomicLong();
    private final String rsaPrivate;
    private final String rsaPublic;
    private String deviceBalance = "0.00";
    private String payTypes = "1,2,4,3,6,5,7";
    private String lastOrderId;
    private String lastRequest;
    private Map<String, String> lastConnect = new HashMap<String, String>();
    private Map<String, String> lastSession = new HashMap<String, String>();
    private boolean verbose;

    private PayServer(int port) throws IOException {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            KeyPair pair = generator.generateKeyPair();
            rsaPrivate = Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()); // PKCS8
            rsaPublic = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());   // X509
        } catch (Exception e) {
            throw new IOException("no RSA key pair: " + e, e);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
    }

    // ------------------------------------------------------------------ public API for tests

    /** Starts a server on 127.0.0.1:port (0 = a free port). */
    public static PayServer start(int port) throws IOException {
        return new PayServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** e.g. "http://127.0.0.1:18555/": the value for ServerConfig.primaryUrl. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** An order the SDK submitted becomes paid; a paid recharge adds its amount to the wallet. */
    public synchronized boolean markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null || o.paid) return o != null;
        o.paid = true;
        o.refused = false;
        if (o.recharge && o.username.length() > 0) addBalance(o.username, o.amount);
        return true;
    }

    /** A card order becomes paid with a card of the given value; a card recharge adds the card value. */
    public synchronized boolean markCardPaid(String orderId, float cardValue) {
        Order o = orders.get(orderId);
        if (o == null || o.paid) return o != null;
        o.paid = true;
        o.refused = false;
        o.cardValue = cardValue;
        if (o.recharge && o.username.length() > 0) addBalance(o.username, cardValue);
        return true;
    }

    /** The balance the device balance query (user_id=DES(SESSIONID)) answers. */
    public synchronized void setDeviceBalance(String money) {
        deviceBalance = money;
    }

    public synchronized void setBalance(String user, float money) {
        balances.put(user, money);
    }

    public synchronized float balance(String user) {
        Float f = balances.get(user);
        return f == null ? 0f : f;
    }

    public synchronized void addAccount(String user, String password) {
        accounts.put(user, password);
        if (!balances.containsKey(user)) balances.put(user, 0f);
    }

    public synchronized boolean hasAccount(String user) {
        return accounts.containsKey(user);
    }

    /** The id of the last order the SDK submitted (order submit or pay record). */
    public synchronized String lastOrderId() {
        return lastOrderId;
    }

    /** Path and query of the last request (for test diagnostics). */
    public synchronized String lastRequest() {
        return lastRequest;
    }

    /** A parameter of the last connect request, as sent (null when it had none under that name). */
    public synchronized String connectParam(String name) {
        return lastConnect.get(name);
    }

    /** A field of the last sign-in request's decrypted info (null when it had none under that name). */
    public synchronized String sessionParam(String name) {
        return lastSession.get(name);
    }

    /** The comma list of pay-type codes the connect reply carries. */
    public synchronized void setPayTypes(String types) {
        payTypes = types;
    }

    /** The RSA pair handed out by the Alipay config (Base64 PKCS8 private / X509 public). */
    public String rsaPrivateKey() {
        return rsaPrivate;
    }

    public String rsaPublicKey() {
        return rsaPublic;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18555;
        PayServer server = start(port);
        server.verbose = true;
        System.out.println("PayServer (stand-in) listening on " + server.baseUrl());
    }

    // ------------------------------------------------------------------ dispatch

    private void serve(HttpExchange exchange) throws IOException {
        String body;
        String type = "text/xml; charset=UTF-8";
        int status = 200;
        try {
            URI uri = exchange.getRequestURI();
            String rawPath = uri.getRawPath() == null ? "" : uri.getRawPath();
            String rawQuery = uri.getRawQuery();
            String route;
            StringBuilder query = new StringBuilder();
            if (rawQuery != null) {
                route = rawPath;
                query.append(rawQuery);
            } else {
                // A URL that is not absolute was prefixed with the base URL: the parameters sit in the path.
                int eq = rawPath.indexOf('=');
                int cut = eq < 0 ? rawPath.length() : rawPath.lastIndexOf('/', eq) + 1;
                route = rawPath.substring(0, cut);
                query.append(rawPath.substring(cut));
            }
            String posted = readBody(exchange.getRequestBody());
            if (posted.length() > 0) query.append(query.length() > 0 ? "&" : "").append(posted);
            while (route.startsWith("/")) route = route.substring(1);
            while (route.endsWith("/")) route = route.substring(0, route.length() - 1);
            Map<String, String> p = parseQuery(query.toString());
            synchronized (this) {
                lastRequest = rawPath + (rawQuery == null ? "" : "?" + rawQuery);
            }
            if (verbose) System.out.println(exchange.getRequestMethod() + " /" + route + " " + p.keySet());

            if (route.contains(SESSION_BASE) || (p.containsKey("info") && p.size() == 1)) {
                String method = route.contains(SESSION_BASE)
                        ? route.substring(route.indexOf(SESSION_BASE) + SESSION_BASE.length())
                        : route.substring(route.lastIndexOf('/') + 1);
                body = session(method, p.get("info"));
                type = "application/json; charset=UTF-8";
            } else if (route.endsWith("connect/active")) {
                body = connect(p);
            } else if (route.endsWith("pay/record")) {
                body = payRecord(p);
            } else if (route.endsWith("pay/status") || route.endsWith("resultNotify/getOrderInfo")) {
                body = payStatus(p);
            } else if (route.endsWith("order/unionpay")) {
                body = unionPayOrder(p);
            } else if (route.endsWith("order/wechat")) {
                body = weChatOrder(p);
            } else if (route.endsWith("order/tenpay")) {
                body = tenpayOrder(p);
            } else if (route.endsWith("order/bank")) {
                body = bankOrder(p);
            } else if (route.endsWith("order/alipay")) {
                body = alipayOrder(p);
            } else if (route.endsWith("order/card")) {
                body = cardOrder(p);
            } else if (route.endsWith("wxpay/directorder")) {
                body = h5Order(p);
            } else if (route.endsWith("h5pay")) {
                body = "<html><body>WeChat H5 pay stand-in page (nothing gets paid here)</body></html>";
                type = "text/html; charset=UTF-8";
            } else if (route.endsWith("alipay/notify")) {
                body = "success";
                type = "text/plain; charset=UTF-8";
            } else if (route.length() == 0 && p.containsKey("pay_uuid")) {
                body = statusPoll(p);
            } else if (route.length() == 0 && p.containsKey("order_id") && p.containsKey("pay_type")) {
                body = confirm(p);
            } else if (route.length() == 0 && p.containsKey("user_id") && !p.containsKey("app_id")
                    && !p.containsKey("order_id")) {
                body = deviceBalance(p);
            } else if (route.length() == 0 && !p.isEmpty()) {
                body = payCheck(p); // base parameters only (app_id, udid, ... in whatever set the caller has)
            } else {
                status = 404;
                type = "text/plain; charset=UTF-8";
                body = "PayServer stand-in: unknown request /" + route;
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            type = "text/plain; charset=UTF-8";
            body = "PayServer stand-in error: " + e;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    // ------------------------------------------------------------------ connect, device balance

    private synchronized String connect(Map<String, String> p) {
        lastConnect = p;
        return xml("Result", "Success", "true", "Result_Code", "Success", "Pay_Types", payTypes);
    }

    private synchronized String deviceBalance(Map<String, String> p) {
        String session = des(p, "user_id");
        if (session == null) return xml("Result", "Result_Code", "fail", "Result_String", "参数无法解密");
        return xml("Result", "Result_Code", "success", "Result_String", "查询成功", "Result_money", deviceBalance);
    }

    // ------------------------------------------------------------------ sign-in (SessionClient, JSON)

    private synchronized String session(String method, String info) {
        String[] plain = info == null || "null".equals(info) ? null : desWithKey(info);
        Map<String, String> q = plain == null ? new HashMap<String, String>() : parsePlain(plain[0]);
        lastSession = q;
        String user = q.containsKey("username") ? q.get("username") : "";
        String password = q.containsKey("password") ? q.get("password") : "";
        if ("login".equals(method)) {
            if (user.length() == 0) return json("status", "0", "token", "", "message", "请输入用户名");
            if (!accounts.containsKey(user)) return json("status", "0", "token", "", "message", "用户不存在");
            if (!accounts.get(user).equals(password)) return json("status", "0", "token", "", "message", "密码错误");
            String money = money(balance(user));
            return json("status", "1", "token", money, "message", "登录成功", "result", money, "username", user);
        }
        if ("register".equals(method)) {
            if (user.length() == 0 || password.length() == 0)
                return json("status", "0", "token", "", "message", "注册信息不完整");
            if (accounts.containsKey(user)) return json("status", "0", "token", "", "message", "用户名已存在");
            addAccount(user, password);
            return json("status", "1", "token", money(balance(user)), "message", "注册成功", "username", user);
        }
        if ("userinfo".equals(method)) {
            if (!accounts.containsKey(user)) return json("status", "0", "result", "", "token", "", "message", "用户不存在");
            String money = money(balance(user));
            return json("status", "1", "result", money, "token", money, "message", "查询成功", "username", user);
        }
        return json("status", "0", "token", "", "result", "", "message", "不支持的请求: " + method);
    }

    // ------------------------------------------------------------------ orders

    /** Creates or updates the order named by the request; returns null when no order id can be read. */
    private synchronized Order submit(Map<String, String> p, int payType, String... idNames) {
        String id = null;
        for (String name : idNames) {
            String v = des(p, name);
            if (v != null && v.length() > 0) {
                id = v;
                break;
            }
        }
        if (id == null) return null;
        Order o = orders.get(id);
        if (o == null) {
            o = new Order();
            o.id = id;
            orders.put(id, o);
        }
        o.payType = payType;
        String amount = first(des(p, "amount"), des(p, "price"));
        if (amount != null && amount.length() > 0) o.amount = parseMoney(amount);
        String userId = des(p, "user_id");
        if (userId != null && userId.length() > 0) o.userId = userId;
        String goods = text(p, "goodsName");
        if (goods.length() > 0) o.goodsName = goods;
        String udid = des(p, "udid");
        if (udid != null && udid.length() > 0) o.udid = udid;
        lastOrderId = id;
        return o;
    }

    /** The DES key the request's order fields were written with (the key the caller decrypts with). */
    private String requestKey(Map<String, String> p, String... names) {
        for (String name : names) {
            String raw = p.get(name);
            if (raw == null) continue;
            String[] r = desWithKey(raw);
            if (r != null && r[1] != null) return r[1];
        }
        return KEY_DIGITS;
    }

    private String unionPayOrder(Map<String, String> p) {
        Order o = submit(p, 6, "order_id", "merchantOrderId");
        if (o == null) return xml("Result", "Result_Code", "1001", "Result_String", "订单参数无法解密", "Goods_Name", "");
        return xml("Result", "Result_Code", "0000", "Result_String", "下单成功", "Goods_Name", o.goodsName,
                "TransNumber", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                        + String.format(Locale.US, "%07d", counter.incrementAndGet()));
    }

    private String weChatOrder(Map<String, String> p) {
        Order o = submit(p, 7, "order_id", "merchantOrderId");
        if (o == null) return xml("ConnectReturnObject", "return_code", "FAIL", "return_msg", "订单参数无法解密",
                "result_code", "FAIL");
        String prepayId = "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + hex(8);
        String nonce = hex(16);
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String sign = md5("appid=" + WX_APP_ID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + MCH_ID
                + "&prepayid=" + prepayId + "&timestamp=" + timestamp + "&key=standin").toUpperCase(Locale.US);
        return xml("ConnectReturnObject", "return_code", "SUCCESS", "return_msg", "OK", "result_code", "SUCCESS",
                "prepayid", prepayId, "appid", WX_APP_ID, "partnerid", MCH_ID, "package", "Sign=WXPay",
                "noncestr", nonce, "timestamp", timestamp, "sign", sign);
    }

    private String tenpayOrder(Map<String, String> p) {
        Order o = submit(p, 4, "order_id");
        if (o == null) return xml("Result", "Result_Code", "1001", "Result_String", "订单参数无法解密");
        return xml("Result", "Result_Code", "0000", "Result_String", "下单成功", "Partner", MCH_ID,
                "Tenpay_Id", hex(32));
    }

    private String bankOrder(Map<String, String> p) throws Exception {
        Order o = submit(p, 1, "order_id");
        if (o == null) return xml("Result", "Result_Code", "1001", "Result_String", "订单参数无法解密", "Goods_Name", "");
        String key = requestKey(p, "order_id", "amount");
        String payecoXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SubmitOrder.Req><Version>2.0.0</Version>"
                + "<MerchantId>" + MCH_ID + "</MerchantId><MerchOrderId>" + esc(o.id) + "</MerchOrderId>"
                + "<Amount>" + money(o.amount) + "</Amount><OrderId>" + hex(16) + "</OrderId>"
                + "<Description>" + esc(o.goodsName) + "</Description></SubmitOrder.Req>";
        return xml("Result", "Result_Code", "0000", "Result_String", "下单成功", "Goods_Name", o.goodsName,
                "Result_Xml", desEncode(URLEncoder.encode(payecoXml, "UTF-8"), key));
    }

    private String alipayOrder(Map<String, String> p) {
        Order o = submit(p, 2, "cp_order_no", "order_id", "out_trade_no");
        if (o == null) return xml("Result", "Result_Code", "1001", "Pay_Flag", "false", "Check_Message", "订单参数无法解密");
        String key = requestKey(p, "cp_order_no", "order_id", "price", "amount");
        return xml("Result", "Result_Code", "0000", "Result_String", "下单成功",
                "Partner", desEncode(ALIPAY_PARTNER, key), "Seller", desEncode(ALIPAY_SELLER, key),
                "Rsa_private", desEncode(rsaPrivate, key), "Rsa_alipay_public", desEncode(rsaPublic, key),
                "Notice_Url", desEncode(baseUrl() + "alipay/notify", key), "Pay_Flag", "true");
    }

    private String cardOrder(Map<String, String> p) {
        Order o = submit(p, 3, "order_id");
        if (o == null) return xml("Result", "Result_Code", "1001", "Result_String", "订单参数无法解密");
        synchronized (this) {
            String card = des(p, "card_num");
            if (card != null) o.cardNum = card;
        }
        return xml("Result", "Result_Code", "1", "Result_String", "订单提交成功");
    }

    /** WxPayTask (WeChat H5); its address is a fixed outside host, so it only arrives here if pointed here. */
    private String h5Order(Map<String, String> p) {
        Order o = submit(p, 8, "order_id", "merchantOrderId");
        if (o == null) return xml("xml", "returncode", "101", "returnmsg", "订单参数无法解密");
        return xml("xml", "returncode", "100", "returnmsg", "OK", "h5url", baseUrl() + "h5pay?order=" + o.id,
                "siteorderid", o.id, "myorderid", hex(16));
    }

    /** Pay record (pay_uuid); pay_type 5 is a wallet payment, paid from the wallet when it covers the amount. */
    private synchronized String payRecord(Map<String, String> p) {
        String typeText = des(p, "pay_type");
        int type = 0;
        try {
            type = Integer.parseInt(typeText == null ? "" : typeText.trim());
        } catch (NumberFormatException ignored) {
        }
        Order o = submit(p, type, "order_id");
        if (o == null) return xml("Result", "Result_Code", "1001", "Result_String", "订单参数无法解密", "pay_uuid", "");
        String username = des(p, "username");
        if (username != null && username.length() > 0) o.username = username;
        if (o.payUuid == null) o.payUuid = UUID.randomUUID().toString().replace("-", "");
        if (type != 5) {
            // A wallet recharge comes from BalanceConnect, whose base block is written with "12345678";
            // a PayConnect payment (e.g. CardPayTask) writes its base block with the main key.
            String[] app = p.containsKey("app_id") ? desWithKey(p.get("app_id")) : null;
            o.recharge = o.username.length() > 0 && app != null && KEY_DIGITS.equals(app[1]);
            return xml("Result", "Result_Code", "0000", "Result_String", "下单成功", "pay_uuid", o.payUuid);
        }
        if (o.paid) return xml("Result", "Result_Code", "0000", "Result_String", "支付成功", "pay_uuid", o.payUuid);
        if (o.username.length() == 0) {
            o.refused = true;
            o.refuseReason = "请先登录钱包账户";
            return xml("Result", "Result_Code", "1002", "Result_String", o.refuseReason, "pay_uuid", o.payUuid);
        }
        float balance = balance(o.username);
        if (balance + 0.0001f < o.amount) {
            o.refused = true;
            o.refuseReason = "余额不足";
            return xml("Result", "Result_Code", "1003", "Result_String", o.refuseReason, "pay_uuid", o.payUuid);
        }
        balances.put(o.username, balance - o.amount);
        o.paid = true;
        o.refused = false;
        return xml("Result", "Result_Code", "0000", "Result_String", "支付成功", "pay_uuid", o.payUuid);
    }

    private Order findOrder(Map<String, String> p) {
        String uuid = des(p, "pay_uuid");
        if (uuid != null && uuid.length() > 0) {
            for (Order o : orders.values()) if (uuid.equals(o.payUuid)) return o;
        }
        String id = des(p, "order_id");
        return id == null ? null : orders.get(id);
    }

    /** Order / recharge / wallet-payment status poll (pay_uuid, app_id, order_id, channel). */
    private synchronized String statusPoll(Map<String, String> p) {
        Order o = findOrder(p);
        if (o == null) return xml("Result", "Result_Code", "fail", "Result_String", "订单不存在",
                "Result_money", "0.00", "All_money", "0.00");
        String all = o.username.length() > 0 ? money(balance(o.username)) : "0.00";
        if (o.paid) {
            float paid = o.cardValue >= 0 && o.recharge ? o.cardValue : o.amount;
            return xml("Result", "Result_Code", "success", "Result_String", o.recharge ? "充值成功" : "支付成功",
                    "Result_money", money(paid), "All_money", all);
        }
        if (o.refused) return xml("Result", "Result_Code", "fail", "Result_String", o.refuseReason,
                "Result_money", "0.00", "All_money", all);
        return xml("Result", "Result_Code", "unpaid", "Result_String", "未支付", "Result_money", "0.00", "All_money", all);
    }

    /** Card / pay status poll (base + order_id + pay_type): resultCode 1 paid, 5 unpaid. */
    private synchronized String payStatus(Map<String, String> p) {
        Order o = findOrder(p);
        String id = o != null ? o.id : first(des(p, "order_id"), "");
        if (o == null) return xml("Result", "order_id", id, "resultCode", "0", "resultString", "订单不存在",
                "pay_bill", "0.00", "Goods_Name", "");
        if (!o.paid) return xml("Result", "order_id", id, "resultCode", "5", "resultString", "未支付",
                "pay_bill", "0.00", "Goods_Name", o.goodsName);
        float card = o.cardValue >= 0 ? o.cardValue : o.amount;
        return xml("Result", "order_id", id, "resultCode", "1", "resultString", "支付成功",
                "pay_bill", money(o.amount), "card_bill", money(card), "Goods_Name", o.goodsName);
    }

    /** Confirm (base + order_id + pay_type): the app has taken the result; the body is not parsed. */
    private synchronized String confirm(Map<String, String> p) {
        Order o = findOrder(p);
        if (o == null) return xml("Result", "resultCode", "0", "resultString", "订单不存在");
        o.confirmed = true;
        return xml("Result", "resultCode", "1", "resultString", "确认成功", "order_id", o.id);
    }

    /** Pending pay-result check (base params only): the oldest paid payment this device has not confirmed. */
    private synchronized String payCheck(Map<String, String> p) {
        String udid = des(p, "udid");
        for (Order o : orders.values()) {
            if (!o.paid || o.confirmed || o.recharge) continue;
            if (udid != null && udid.length() > 0 && o.udid.length() > 0 && !udid.equals(o.udid)) continue;
            return xml("Result", "resultCode", "1", "order_id", o.id, "resultString", "支付成功",
                    "Goods_Name", o.goodsName, "Pay_Type", String.valueOf(o.payType), "pay_bill", money(o.amount));
        }
        return xml("Result", "resultCode", "0", "resultString", "没有待处理的订单");
    }

    // ------------------------------------------------------------------ helpers: state

    private void addBalance(String user, float money) {
        balances.put(user, balance(user) + money);
    }

    // ------------------------------------------------------------------ helpers: parameters and DES

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
    }

    /** Splits a query on '&' and each pair on its first '='; values stay raw (first occurrence wins). */
    static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String name = percentDecode(pair.substring(0, eq)).trim();
            if (!map.containsKey(name)) map.put(name, pair.substring(eq + 1));
        }
        return map;
    }

    /** The decrypted "k=v&k=v" text of a SessionClient info parameter. */
    static Map<String, String> parsePlain(String text) {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && !map.containsKey(pair.substring(0, eq))) map.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return map;
    }

    /** Percent-decoding that leaves '+' alone (DES values reach the server with '+' unencoded). */
    static String percentDecode(String s) {
        if (s.indexOf('%') < 0) return s;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && isHex(s, i + 1) && isHex(s, i + 2)) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(String s, int i) {
        return i < s.length() && Character.digit(s.charAt(i), 16) >= 0;
    }

    /** A URLEncoder-encoded free-text parameter, decoded ("" when absent). */
    static String text(Map<String, String> p, String name) {
        String raw = p.get(name);
        if (raw == null) return "";
        try {
            return URLDecoder.decode(raw, "UTF-8");
        } catch (Exception e) {
            return percentDecode(raw);
        }
    }

    /** The plain text of a DES parameter, or null when it is absent or no known key opens it. */
    static String des(Map<String, String> p, String name) {
        String raw = p.get(name);
        if (raw == null) return null;
        String[] r = desWithKey(raw);
        return r == null ? null : r[0];
    }

    /** {plain text, key} for a raw DES parameter value; {"" , null} for an empty one; null if undecodable. */
    static String[] desWithKey(String raw) {
        String v = percentDecode(raw).replace(' ', '+').replaceAll("[\\r\\n\\t]", "");
        if (v.length() == 0) return new String[]{"", null};
        for (String candidate : slashVariants(v)) {
            byte[] data;
            try {
                data = Base64.getDecoder().decode(candidate);
            } catch (IllegalArgumentException e) {
                continue;
            }
            if (data.length == 0 || data.length % 8 != 0) continue;
            for (String key : KEYS) {
                String plain = desDecrypt(data, key);
                if (plain != null) return new String[]{plain, key};
            }
        }
        return null;
    }

    /**
     * The value itself, then (for values carried in the URL path) the value with some '/' doubled back:
     * an HTTP client that normalizes the path folds "//" into "/".
     */
    private static List<String> slashVariants(String v) {
        List<String> list = new ArrayList<String>();
        list.add(v);
        List<Integer> slashes = new ArrayList<Integer>();
        for (int i = 0; i < v.length(); i++) if (v.charAt(i) == '/') slashes.add(i);
        if (slashes.isEmpty() || slashes.size() > 8 || v.length() % 4 == 0) return list;
        for (int mask = 1; mask < (1 << slashes.size()); mask++) {
            StringBuilder sb = new StringBuilder(v);
            for (int j = slashes.size() - 1; j >= 0; j--) if ((mask & (1 << j)) != 0) sb.insert(slashes.get(j).intValue(), '/');
            list.add(sb.toString());
        }
        return list;
    }

    private static SecretKeySpec keySpec(String key) {
        return new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8), "DES");
    }

    private static String desDecrypt(byte[] data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec(key), new IvParameterSpec(IV));
            byte[] plain = cipher.doFinal(data);
            String text = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(plain)).toString();
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c < 0x20 && c != '\n' && c != '\r' && c != '\t') return null;
            }
            return text;
        } catch (Exception e) {
            return null;
        }
    }

    /** DES/CBC/PKCS5Padding with IV 1..8 and the first 8 key bytes, Base64 without line breaks. */
    static String desEncode(String plain, String key) {
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), new IvParameterSpec(IV));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ helpers: replies

    /** <root><k1>v1</k1>...</root>, values escaped. */
    static String xml(String root, String... pairs) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><").append(root).append('>');
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            sb.append('<').append(pairs[i]).append('>').append(esc(pairs[i + 1])).append("</").append(pairs[i]).append('>');
        }
        return sb.append("</").append(root).append('>').toString();
    }

    static String json(String... pairs) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (i > 0) sb.append(',');
            sb.append('"').append(jsonEsc(pairs[i])).append("\":\"").append(jsonEsc(pairs[i + 1])).append('"');
        }
        return sb.append('}').toString();
    }

    static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String jsonEsc(String s) {
        if (s == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.toString();
    }

    static String money(float f) {
        return String.format(Locale.US, "%.2f", f);
    }

    static float parseMoney(String s) {
        try {
            return Float.parseFloat(s.trim().replace(",", ""));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    static String first(String a, String b) {
        return a != null && a.length() > 0 ? a : b;
    }

    static String hex(int length) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length) sb.append(UUID.randomUUID().toString().replace("-", ""));
        return sb.substring(0, length);
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format(Locale.US, "%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
