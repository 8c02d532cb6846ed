/*
 * Computes MD5 digests and formats them as uppercase hexadecimal text; hashText encodes the string
 * as UTF-8 and passes the bytes to hashBytes.
 */
package com.iflytek.ys.core.util.hash;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 digests as uppercase hex. */
public final class HashUtils {
    private HashUtils() {
    }

    public static String hashBytes(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask turns the signed byte into 0..255 and %02X pads it to two digits, e.g.
                // -1 becomes "FF", so a 16-byte digest gives 32 characters.
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Turns the checked exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    /** Digest of the text's UTF-8 bytes. */
    public static String hashText(String text) {
        return hashBytes(text.getBytes(StandardCharsets.UTF_8));
    }
}
