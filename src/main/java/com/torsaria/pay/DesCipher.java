/*
 * Encrypts text with DES/CBC/PKCS5Padding under one fixed IV and carries the ciphertext as Android
 * Base64, in a default or URL-safe form. setKey builds the key once, and each call then runs UTF-8
 * text through a fresh Cipher. Failures are printed and swallowed, leaving an empty string.
 */
package com.torsaria.pay;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesCipher
{
    Key key;

    /**
     * Shared by every instance and by both directions; decryption only recovers the text if it
     * uses the same IV the encryption used.
     */
    private static byte[] iv = new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 };

    /**
     * Leaves key null, so cipher init fails and every encrypt or decrypt returns the empty string
     * until setKey is called.
     */
    public DesCipher()
    {

    }

    public DesCipher(String s)
    {
        this.setKey(s);
    }

    /**
     * Key bytes use the platform default charset, not UTF-8. DESKeySpec needs at least 8 bytes, so
     * a shorter string throws, is printed, and leaves the key unchanged.
     */
    protected void setKey(String s)
    {
        try
        {
            this.key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(s.getBytes())); // DES 只用前 8 字节
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    protected String encrypt(String s)
    {
        String s1 = "";

        try
        {
            // If encryptBytes fails it returns null, the encode call then throws into the catch
            // below, and the result stays empty.
            byte encrypted[] = encryptBytes(s.getBytes("UTF8"));
            // Padding rounds the ciphertext up to the next multiple of 8 bytes: a 5-byte text
            // gives 8 bytes, and an 8-byte text gives 16, which Base64 turns into 24 characters.
            // DEFAULT also wraps long output and ends it with a newline.
            s1 = android.util.Base64.encodeToString(encrypted, android.util.Base64.DEFAULT);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return s1;
    }

    // Same as encrypt, but encodes the result with flag 8
    protected String encryptAlt(String s)
    {
        String s1 = "";

        try
        {
            byte encrypted[] = encryptBytes(s.getBytes("UTF8"));
            // URL_SAFE swaps + and / for - and _ but still wraps lines, because NO_WRAP is not
            // set.
            s1 = android.util.Base64.encodeToString(encrypted, android.util.Base64.URL_SAFE);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return s1;
    }

    protected String decrypt(String s)
    {
        String s1 = "";

        try
        {
            // Decoding with DEFAULT rejects the - and _ of URL-safe text, so only output of
            // encrypt round-trips here.
            byte decrypted[] = decryptBytes(android.util.Base64.decode(s, android.util.Base64.DEFAULT));
            s1 = new String(decrypted, "UTF8");
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return s1;
    }

    // Same as decrypt, but decodes the input with flag 8
    protected String decryptAlt(String s)
    {
        String s1 = "";

        try
        {
            byte decrypted[] = decryptBytes(android.util.Base64.decode(s, android.util.Base64.URL_SAFE));
            s1 = new String(decrypted, "UTF8");
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return s1;
    }

    private byte[] encryptBytes(byte[] s)
    {
        AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);
        byte encrypted[] = null;

        try
        {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, this.key, paramSpec);
            encrypted = cipher.doFinal(s);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return encrypted;
    }

    private byte[] decryptBytes(byte[] s)
    {
        AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);
        byte decrypted[] = null;

        try
        {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, this.key, paramSpec);
            decrypted = cipher.doFinal(s);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return decrypted;
    }
}
