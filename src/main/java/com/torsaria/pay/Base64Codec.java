/*
 * Thin wrappers over android.util.Base64: decoding accepts line breaks, and encoding yields a
 * single line without them.
 */
package com.torsaria.pay;

import android.util.Base64;

// RsaSignUtil 用的 Base64 编解码
class Base64Codec {
    static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
