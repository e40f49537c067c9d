/*
 * Checks a payment result string. It parses the string into JSON, takes a result-info field and
 * strips its outer characters. It then splits off the signed text that comes before a marker.
 * Finally it verifies the returned RSA signature with the public key chosen by payType, and
 * encodes the outcome as an int.
 */
package com.torsaria.pay;

import org.json.JSONObject;

public class PayResultVerifier {
	String payData;
	String payType;

	public PayResultVerifier(String payData, String payType) {
		this.payData = payData;
		this.payType = payType;
	}

	/**
	 * Returns 2 unless a step changes it. It returns 1 when the success flag matches but the RSA
	 * check fails, and 0 when any parse or lookup throws. A non-matching flag, a missing marker or
	 * an unrecognised payType all leave 2.
	 */
	int verifyResult() {
		int result = 2;
		try {
			JSONObject json = PayTools.string2JSON(payData, ";");
			String resData = json.getString(StringDecoder.decode(StringKeys.RESULT_INFO_KEY));
			// Drops the first and last character, so a field shorter than 2 characters throws and
			// the result is 0.
			String subStr = resData.substring(1, resData.length() - 1);
			int index = subStr.indexOf(StringDecoder.decode(StringKeys.SIGN_MARKER));
			// index > 0 also rejects a marker at position 0, where the signed text before it would
			// be empty.
			if (index > 0) {
				String signStr = subStr.substring(0, index);
				JSONObject jo = PayTools.string2JSON(subStr, "&");
				String retstr = jo.getString(StringDecoder.decode(StringKeys.SUCCESS_FIELD_KEY)).replace("\"", "");
				String retsign = jo.getString(StringDecoder.decode(StringKeys.SIGN_KEY)).replace("\"", "");
				if (retstr.equalsIgnoreCase(StringDecoder.decode(StringKeys.SUCCESS_VALUE))) {
					if (payType.equals(StringDecoder.decode(StringKeys.BALANCE_TYPE))) {
						if (!RsaSignUtil.verify(signStr, retsign, BalanceConnect.alipayPublicKey))
							result = 1;
					} else if (payType.equals(StringDecoder.decode(StringKeys.PAY_TYPE))) {
						if (!RsaSignUtil.verify(signStr, retsign, PayConnect.alipayPublicKey))
							result = 1;
					}
				}
			}
		} catch (Exception e) {
			result = 0;
			e.printStackTrace();
		}

		return result;
	}
}
