package com.talletia.iptvclient.android.androidsdk.common;

import android.util.Base64;

import com.talletia.util.security.Base16;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES (ECB, PKCS5 padding) and Base64 helpers for request signatures; failures give null. */
public class EncryptUtil
{
    /** AES-128 with the key's first 16 bytes (zero-padded); the cipher text as hex. */
    public static String encodeAES(String text, String key)
    {
        byte[] out = aes(text, Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16));
        return out == null ? null : Base16.encode(out);
    }

    /** AES-256 with the SHA-256 of the key; the cipher text in Base64. */
    public static String encodeAES256(String text, String key)
    {
        try
        {
            byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            byte[] out = aes(text, k);
            return out == null ? null : Base64.encodeToString(out, Base64.NO_WRAP);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static String encodeBase64(String text)
    {
        return text == null ? null : Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static byte[] aes(String text, byte[] key)
    {
        try
        {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
