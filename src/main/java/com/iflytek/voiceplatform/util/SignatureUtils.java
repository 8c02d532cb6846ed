/*
 * Computes a request signature from the app secret, a timestamp and the body bytes, using the core
 * library's hash helpers.
 */
package com.iflytek.voiceplatform.util;

public class SignatureUtils {
    public static String sign(String appSecret, long timestamp, byte[] body) {
        String signature;

        // The hashed string is the secret, then the timestamp in decimal, then the lowercase body
        // digest, and the result is lowercased too. A null secret or body gives an empty signature
        // instead.
        if (appSecret != null && body != null) {
            String bodyDigest = com.iflytek.ys.core.util.hash.HashUtils.hashBytes(body).toLowerCase();
            String timestr = String.valueOf(timestamp);
            String origin = appSecret + timestr + bodyDigest;
            String hex = com.iflytek.ys.core.util.hash.HashUtils.hashText(origin);
            signature = hex.toLowerCase();
        } else {
            signature = "";
        }

        return signature;
    }
}
