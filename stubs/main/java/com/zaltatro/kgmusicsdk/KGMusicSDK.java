package com.zaltatro.kgmusicsdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Kugou music-login SDK (sign-in by mobile number and SMS code), which can't be had here.
 * It "sends" a six-digit code per mobile number (kept in memory; {@link #lastCode} is what the phone would
 * receive), checks it on login once, and answers from its own thread as the SDK does.
 */
public final class KGMusicSDK {
    private static final KGMusicSDK INSTANCE = new KGMusicSDK();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Random random = new Random();

    public static KGMusicSDK sharedInstance() {
        return INSTANCE;
    }

    public void requestVerifyCode(final String mobile, final IKGMusicHttpResp resp) {
        new Thread(() -> {
            if (mobile == null || !mobile.matches("1\\d{10}")) {
                resp.onFail("invalid mobile number");
                return;
            }
            codes.put(mobile, String.format("%06d", random.nextInt(1000000)));
            resp.onSuccess(json("mobile", mobile));
        }).start();
    }

    public void loginWithMobile(Context context, final String mobile, final String code, final IKGMusicHttpResp resp) {
        new Thread(() -> {
            if (code == null || !code.equals(codes.get(mobile))) {
                resp.onFail("verify code error");
                return;
            }
            codes.remove(mobile);
            JSONObject o = json("mobile", mobile);
            try {
                o.put("userid", Math.abs(mobile.hashCode())).put("token", Long.toHexString(random.nextLong()));
            } catch (JSONException ignored) {
            }
            resp.onSuccess(o);
        }).start();
    }

    /** The code last sent to this number (what the user reads from the SMS), or null. */
    public String lastCode(String mobile) {
        return codes.get(mobile);
    }

    private static JSONObject json(String k, String v) {
        try {
            return new JSONObject().put(k, v);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
