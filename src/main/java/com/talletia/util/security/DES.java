package com.talletia.util.security;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES / triple DES ("DESede") in ECB mode with PKCS5 padding. The key is cut or zero-padded to the
 * algorithm's length (24 bytes for DESede, 8 for DES). Failures give null.
 */
public class DES
{
    public static byte[] encrypt(byte[] key, byte[] data, String algorithm)
    {
        return crypt(Cipher.ENCRYPT_MODE, key, data, algorithm);
    }

    public static byte[] decrypt(byte[] key, byte[] data, String algorithm)
    {
        return crypt(Cipher.DECRYPT_MODE, key, data, algorithm);
    }

    private static byte[] crypt(int mode, byte[] key, byte[] data, String algorithm)
    {
        if (key == null || data == null || algorithm == null)
        {
            return null;
        }
        try
        {
            int len = "DESede".equalsIgnoreCase(algorithm) ? 24 : 8;
            Cipher cipher = Cipher.getInstance(algorithm + "/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key, len), algorithm));
            return cipher.doFinal(data);
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
