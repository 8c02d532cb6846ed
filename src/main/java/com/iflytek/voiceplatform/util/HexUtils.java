/*
 * Converts strings to and from uppercase hex of their bytes in a given charset, with UTF-8 as the
 * default. encodeHex and decodeHex do the work and declare the charset exception. The WithCharset
 * wrappers log any exception and return null instead. Empty input or an empty charset also gives
 * null.
 */
package com.iflytek.voiceplatform.util;

import java.io.UnsupportedEncodingException;

public class HexUtils {
    private static char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    public static String toHex(String str){
        return toHexWithCharset(str, "utf8");
    }

    public static String toHexWithCharset(String str, String charset) {
        String result;
        try {
            result = encodeHex(str, charset);
        } catch (Exception e) {
            com.iflytek.ys.core.util.log.Logging.logError("EncodeUtils", "str2HexStrOpt()| error happened", e);
            result = null;
        }
        return result;
    }

    public static String fromHex(String str) {
        return fromHexWithCharset(str, "utf8");
    }

    public static String fromHexWithCharset(String str, String charset) {
        String result;
        try {
            result = decodeHex(str, charset);
        } catch (Exception e) {
            com.iflytek.ys.core.util.log.Logging.logError("EncodeUtils", "hexStr2StrOpt()| error happened", e);
            result = null;
        }
        return result;
    }

    public static String encodeHex(String str, String charset) throws UnsupportedEncodingException {
        String result;
        if (com.iflytek.ys.core.util.text.StringUtils.isEmpty(str) || com.iflytek.ys.core.util.text.StringUtils.isEmpty(charset)) {
            result = null;
        } else {
            StringBuilder sb = new StringBuilder("");
            byte[] bs = str.getBytes(charset);

            for (int i = 0; i < bs.length; i++) {
                // Each byte yields two digits, high nibble first: "A" in UTF-8 is byte 0x41,
                // giving "4" then "1", so the result is "41". Masking with 0xF0 before the shift
                // keeps a negative byte's sign bits out of the index.
                int bit = (bs[i] & 0x0F0) >> 4;

                sb.append(HEX_CHARS[bit]);
                bit = bs[i] & 0x0F;
                sb.append(HEX_CHARS[bit]);
            }
            result = sb.toString();
        }

        return result;
    }

    public static String decodeHex(String hexStr, String charset) throws UnsupportedEncodingException {
        String result;
        if (com.iflytek.ys.core.util.text.StringUtils.isEmpty(hexStr) || com.iflytek.ys.core.util.text.StringUtils.isEmpty(charset)) {
            result = null;
        } else {
            // Every two characters make one byte, so "41" gives 4*16+1 = 65, which decodes to "A".
            // The input is uppercased first, so "ff" and "FF" read the same. With an odd length
            // the last character is not read.
            byte[] bs = new byte[hexStr.length() / 2];
            int bit;

            char[] arr = hexStr.toUpperCase().toCharArray();
            for (int i = 0; i < bs.length; i++) {
                bit = "0123456789ABCDEF".indexOf(arr[i * 2]) * 16 + "0123456789ABCDEF".indexOf(arr[i * 2 + 1]);
                bs[i] = (byte) (bit & 0x0ff);
            }

            result = new String(bs, charset);
        }
        return result;
    }

}
