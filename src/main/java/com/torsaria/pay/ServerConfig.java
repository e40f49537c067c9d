/*
 * Holds the payment SDK's server endpoints as static, encoded strings and hands them out decoded
 * through PayTools.getDecodeString on every call. The lettered getters and the merchant-id getters
 * each decode a fixed literal. The route getters append a fixed path to the decoded primary URL,
 * and rewriteConfig edits both stored URLs in place using a decoded search pattern and
 * replacement. Because primaryUrl and backupUrl are public and mutable, anything assigned to them
 * must already be in the encoded form the getters expect.
 */
package com.torsaria.pay;

public class ServerConfig
{

    public static int statusCode = 0;

    /**
     * Stored encoded. getPrimaryUrl and every route getter decode it on each call, so a change
     * takes effect on the next lookup.
     */
    public static String primaryUrl = "";

    public static String backupUrl = "";

    /**
     * Encoded replacement text that rewriteConfig decodes and substitutes into both URLs.
     */
    protected static String replaceValue = "" + "".replace("", "") + "";

    /**
     * Encoded search text that rewriteConfig decodes and then applies as a regular expression.
     */
    protected static String replaceTarget = "" + "".replace("", "") + "";

    protected static String reservedValue = "" + "".replace("", "") + "";

    protected static String getPrimaryUrl()
    {

        return PayTools.getDecodeString(primaryUrl);
    }

    protected static String getBackupUrl()
    {

        return PayTools.getDecodeString(backupUrl);
    }

    protected static String getValueC()
    {

        return PayTools.getDecodeString("");
    }

    protected static String getValueD()
    {

        return PayTools.getDecodeString("");
    }

    protected static String getValueE()
    {

        return PayTools.getDecodeString("");
    }

    protected static String getValueF()
    {

        return PayTools.getDecodeString("");
    }

    protected static String getValueG()
    {

        return PayTools.getDecodeString("");
    }

    protected static String getValueH()
    {

        return PayTools.getDecodeString("");
    }

    protected static String getValueI()
    {

        return PayTools.getDecodeString("");
    }

    protected static String getValueJ()
    {

        return PayTools.getDecodeString("");
    }

    protected static String getValueK()
    {

        return PayTools.getDecodeString("");
    }

    protected static String getValueL()
    {

        return PayTools.getDecodeString("");
    }

    protected static String getValueM()
    {

        return PayTools.getDecodeString("");
    }

    protected static String getValueN()
    {

        return PayTools.getDecodeString("");
    }

    protected static String getValueO()
    {

        return PayTools.getDecodeString("");
    }

    protected static String getValueP()
    {

        return PayTools.getDecodeString("");
    }

    protected static String getValueQ()
    {

        return PayTools.getDecodeString("");
    }

    protected static String getValueR()
    {

        return PayTools.getDecodeString("");
    }

    protected static String getValueS()
    {

        return PayTools.getDecodeString("");
    }

    /**
     * The decoded primary URL must end with a path separator for the route to join correctly; for
     * example, a base of "host/api/" yields "host/api/pay/record?". The trailing "?" lets callers
     * append query parameters directly; the other route getters follow the same pattern.
     */
    protected static String getPayRecordUrl()
    {

        return getPrimaryUrl() + "pay/record?";
    }

    protected static String getPayStatusUrl()
    {

        return getPrimaryUrl() + "pay/status?";
    }

    protected static String getUnionPayOrderUrl()
    {

        return getPrimaryUrl() + "order/unionpay?";
    }

    protected static String getWeChatPayOrderUrl()
    {

        return getPrimaryUrl() + "order/wechat?";
    }

    protected static String getTenpayOrderUrl()
    {

        return getPrimaryUrl() + "order/tenpay?";
    }

    protected static String getBankOrderUrl()
    {

        return getPrimaryUrl() + "order/bank?";
    }

    protected static String getAlipayOrderUrl()
    {

        return getPrimaryUrl() + "order/alipay?";
    }

    protected static String getCardOrderUrl()
    {

        return getPrimaryUrl() + "order/card?";
    }

    protected static String getMerchantId()
    {

        return PayTools.getDecodeString("");
    }

    protected static String getUnionPayMerchantId()
    {

        return PayTools.getDecodeString("");
    }

    /**
     * Decodes both URLs, applies String.replaceAll and re-encodes the results, so the fields stay
     * in encoded form. Because replaceAll is used, the target is treated as a regex, and "$" or
     * "\" in the replacement have special meaning.
     */
    protected static void rewriteConfig()
    {

        try
        {

            String replacement = PayTools.getDecodeString(replaceValue);
            String target = PayTools.getDecodeString(ServerConfig.replaceTarget);
            primaryUrl = PayTools.getEncodeString(PayTools.getDecodeString(primaryUrl).replaceAll(target, replacement));
            // primaryUrl is written first, so an exception while rewriting backupUrl leaves the
            // primary URL rewritten and the backup unchanged.
            backupUrl = PayTools.getEncodeString(PayTools.getDecodeString(backupUrl).replaceAll(target, replacement));
        }
        catch (Exception e)
        {
            // Errors are only printed. Callers get no signal, and the URLs keep whatever values
            // were written before the failure.
            e.printStackTrace();
        }

    }
}
