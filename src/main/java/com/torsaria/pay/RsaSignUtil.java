/*
 * Creates and checks SHA1withRSA signatures over UTF-8 text, with keys and signatures passed as
 * Base64 strings. sign expects a PKCS#8 private key and verify expects an X.509 public key. Both
 * methods swallow every exception.
 */
package com.torsaria.pay;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class RsaSignUtil {
    public static String sign(String content, String privateKey) {
        String charset = "utf-8";
        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(
                    Base64Codec.decode(privateKey));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey key = keyFactory
                    .generatePrivate(keySpec);
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(key);
            signature.update(content.getBytes(charset));
            // Returns null instead when key decoding, signing or encoding fails.
            return Base64Codec.encode(signature.sign());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public static boolean verify(String content, String sign,
            String publicKey) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] keyBytes = Base64Codec.decode(publicKey);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(
                    keyBytes);
            PublicKey key = keyFactory
                    .generatePublic(keySpec);
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initVerify(key);
            signature.update(content.getBytes("utf-8"));
            // A malformed key or signature also yields false, the same result as a mismatch.
            return signature.verify(Base64Codec.decode(sign));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
