/*
 * Returns string constants unchanged and builds random 16-character nonce strings for order
 * requests.
 */
package com.torsaria.pay;

import java.util.Random;

/**
 * 读取字符串常量（StringKeys 等）的入口；值为明文，原样返回。
 */
public final class StringDecoder {

    public static String decode(String value) {
        return value;
    }

    /** 随机串，用于订单请求的 nonce 参数 */
    public static String createNonceStr() {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        // Each of the 16 positions is drawn independently from the 36 lowercase letters and
        // digits, so a character can repeat.
        for (int i = 0; i < 16; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
