/*
 * Holds literal string values: query fragments that start with "&" so they can follow an existing
 * parameter, a success marker, a path, a timestamp pattern and tag-like names.
 */
package com.torsaria.pay;

/** Plain values of the names that the code reads through StringDecoder.decode. */
public final class PayStringIds {
    public static final String amountParam = "&amount=";
    public static final String channelParam = "&user_id=";
    public static final String checkConnectMarker = "Success";
    public static final String checkConnectPath = "connect/active?";
    /**
     * Same pattern that PayTools.getOutTradeNo uses, which gives 14 digits, for example
     * 20240101093000 for that instant.
     */
    public static final String dateFormat = "yyyyMMddHHmmss";
    public static final String notifyUrlParam = "&goodsName=";
    public static final String notifyUrlTag = "Goods_Name";
    public static final String orderIdParam = "&order_id=";
    public static final String outTradeNoParam = "&merchantOrderId=";
    public static final String pluginDataKey = "upPay.Req";
    public static final String pluginDataPattern = "SubmitOrder.Req";
    public static final String pluginDataTag = "Result_Xml";
    public static final String returnCodeTag = "Result_Code";
    public static final String returnMsgTag = "Result_String";
    public static final String returnUrlParam = "&goodsDesc=";
    public static final String subjectParam = "&sync_url=";
    public static final String timestampParam = "&orderTime=";
}
