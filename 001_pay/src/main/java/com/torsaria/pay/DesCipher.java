package com.torsaria.pay;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher
{
    Key key;

    private static byte[] iv = new byte[] { (byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 5, (byte) 6, (byte) 7, (byte) 8 };

    public DesCipher()
    {

    }

    public DesCipher(String s)
    {
        this.setKey(s);
    }

    protected void setKey(String s)
    {
        try
        {
            this.key = new SecretKeySpec(s.getBytes(), "DES");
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
            byte encrypted[] = encryptBytes(s.getBytes("UTF8"));
            s1 = Base64Coder.encodeToString(encrypted, 0);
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
            s1 = Base64Coder.encodeToString(encrypted, 8);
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
            byte decrypted[] = decryptBytes(Base64Coder.decode(s, 0));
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
            byte decrypted[] = decryptBytes(Base64Coder.decode(s, 8));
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
