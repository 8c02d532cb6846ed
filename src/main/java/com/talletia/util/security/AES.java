/*
 * Encrypts a file in place with AES in ECB mode with PKCS7 padding from the BouncyCastle provider,
 * using the bytes of a fixed constant as the key. The file's contents are replaced with the Base64
 * text of the ciphertext.
 */
package com.talletia.util.security;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class AES {
	
	private static final String tag = AES.class.getSimpleName();
	private static final String LOG_AES_KEY = "REPLACE_AES_KEY!";
	
	/**
	 * Returns a cipher initialised for the given mode, or null after printing the stack trace of
	 * any exception.
	 */
	private static Cipher getCipher(int operator)
	{
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
			final SecretKey key = new SecretKeySpec(LOG_AES_KEY.getBytes(), "AES");
			Security.addProvider(new BouncyCastleProvider());
			cipher.init(operator, key);
			return cipher;
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Every failure is printed and swallowed, so the caller gets no signal, and a null cipher
	 * leaves the file untouched.
	 */
	public static void crypt(String inputPath) {
		Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);
		if(cipher == null){
			return;
		}
		FileInputStream in = null;
        FileOutputStream out = null;
        try {
        	File srcFile = new File(inputPath);
        	in = new FileInputStream(srcFile);
        	// The whole file is read into one array sized from its length cast to int.
        	byte[] inByte = new byte[(int)srcFile.length()];
        	in.read(inByte);
            // Flag 0 is Base64.DEFAULT, so the written text is wrapped with line breaks.
            String resultStrBase64 = Base64.encodeToString(cipher.doFinal(inByte), 0);
            inByte = resultStrBase64.getBytes();
            // The output stream is opened only after the read, because opening the same file for
            // writing truncates it, and reading after that would find it empty.
            out = new FileOutputStream(srcFile);
            out.write(inByte);
            out.flush();
        } catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
    }
}
