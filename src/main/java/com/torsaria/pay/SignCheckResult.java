/*
 * Checks the RSA signature embedded in a payment result string. The content is split into fields,
 * the signed part is cut out, and the public key is chosen by pay mode. The return value is 1 for
 * a mismatch, 0 for a parse failure and 2 otherwise.
 */
package com.torsaria.pay;

import org.json.JSONObject;

public class SignCheckResult {
    String content;
    String payMode;
    
    public SignCheckResult(String content, String payMode) {
        this.content = content;
        this.payMode = payMode;
    }
    
    // Returns 1 when the RSA signature does not match, 0 on a parse error, otherwise 2
    int checkSign() {
        // 2 is also returned whenever no verification is attempted.
        int i = 2;
        try {
            JSONObject resultJson = PayTools.string2JSON(this.content, ";");
            String result = resultJson.getString("result");
            int length = result.length();
            // Strips the first and last characters of result. For example,
            // {x&sign_type="RSA"&sign="s"} becomes x&sign_type="RSA"&sign="s".
            String resultBody = result.substring(1, length - 1);
            int signTypeIndex = resultBody.indexOf("&sign_type=");
            // A missing sign_type field, or one at position 0, returns 2 without checking.
            if (signTypeIndex <= 0){
                return i;
            }
            // The signed text is everything before "&sign_type=", which is "x" in the example
            // above.
            String signedContent = resultBody.substring(0, signTypeIndex);
            JSONObject params = PayTools.string2JSON(resultBody, "&");
            String signType = params.getString("sign_type").replace("\"",
                    "");
            String sign = params.getString("sign")
                    .replace("\"", "");
            // Sign types other than RSA, and pay modes other than "balance" or "normal", skip
            // verification and return 2.
            if (signType.equalsIgnoreCase("RSA")) {
                if (this.payMode.equals("balance")) {
                    if (!RsaSignUtil.verify(signedContent, sign, BalanceConnect.alipayPublicKey)) {
                        return 1;
                    }
                } else if (this.payMode.equals("normal"))
                    if (!RsaSignUtil.verify(signedContent, sign, PayConnect.alipayPublicKey))
                        return 1;
            }
            return i;
        } catch (Exception e) {
            // Any exception returns 0, including a missing field or a result shorter than two
            // characters, where substring throws.
            i = 0;
            e.printStackTrace();
        }
        return i;
    }
}
