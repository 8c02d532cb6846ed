package com.talletia.standins;

import com.talletia.speakersdk.networkcfgimplinterface;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the speaker SDK's native library ("networkcfgimpl", behind
 * com.talletia.speakersdk.networkcfgimplinterface), which can't be had: a Robolectric shadow applied to every test
 * and to the start by src/test/resources/robolectric.properties. It plays the link to the speakers of
 * {@link SpeakerStandIn}: it connects to one by its device id and answers each command through CallBackInfo,
 * from the speaker thread as a speaker answers later, with the answer shapes the SDK's callers parse
 * (every answer carries returncode; "0" is success).
 */
@Implements(className = "com.talletia.speakersdk.networkcfgimplinterface", isInAndroidSdk = false)
public class ShadowNetworkCfg {
    /** The SDK instance that was initialised last, and the speaker it is connected to (null when none). */
    static networkcfgimplinterface sdk;
    static SpeakerStandIn.Speaker connected;

    @RealObject networkcfgimplinterface real;

    @Resetter
    public static void reset() {
        SpeakerStandIn.reset();
        sdk = null;
    }

    @Implementation
    protected int InitSpeakerSdk(String cloudUrl, String phoneId, String phoneName) {
        synchronized (SpeakerStandIn.class) {
            sdk = real;
            connected = null;
        }
        return 0;
    }

    @Implementation
    protected void InitJavaCallBack() {
    }

    @Implementation
    protected void SetLogLevel(int level) {
    }

    @Implementation
    protected int UnInitSpeakerSdk() {
        synchronized (SpeakerStandIn.class) {
            if (sdk == real) {
                sdk = null;
                connected = null;
            }
        }
        return 0;
    }

    @Implementation
    protected int DisConnect() {
        synchronized (SpeakerStandIn.class) {
            if (sdk == real) {
                connected = null;
            }
        }
        return 0;
    }

    @Implementation
    protected int ConnectSpeakerByDeviceId(String deviceId, String seq) {
        synchronized (SpeakerStandIn.class) {
            SpeakerStandIn.Speaker s = SpeakerStandIn.speakerOnline(deviceId);
            if (sdk != real) {
                answer(real, 10001, "{\"returncode\":\"-1\",\"errormsg\":\"sdk not initialised\"}");
            } else if (s == null) {
                answer(real, 10001, "{\"returncode\":\"1\",\"errormsg\":\"speaker " + deviceId + " not reachable\"}");
            } else {
                connected = s;
                answer(real, 10001, "{\"returncode\":\"0\",\"errormsg\":\"\"}");
            }
        }
        return 0;
    }

    @Implementation
    protected int JsonMsg2Native(int type, String json) {
        synchronized (SpeakerStandIn.class) {
            SpeakerStandIn.Speaker s = sdk == real ? connected : null;
            String answer = "{\"returncode\":\"-1\",\"errormsg\":\"not connected\"}";
            try {
                answer = s == null ? answer : s.command(new JSONObject(json)).toString();
            } catch (JSONException e) {
                answer = "{\"returncode\":\"-2\",\"errormsg\":\"bad message\"}";
            }
            answer(real, type, answer);
            if (s != null && s.dropLink) {
                // Rebooting, reset or upgrading: the speaker closes the link after its answer.
                s.dropLink = false;
                dropped(s);
            }
        }
        return 0;
    }

    /** The speaker the SDK is connected to dropped the link (reboot, reset, gone off line): message 10000. */
    static void dropped(SpeakerStandIn.Speaker s) {
        if (connected == s && sdk != null) {
            connected = null;
            answer(sdk, 10000, "{\"returncode\":\"-1\",\"errormsg\":\"connection lost\"}");
        }
    }

    /** Answers after the round trip over the network (LATENCY_MS), as a speaker does. */
    static void answer(final networkcfgimplinterface to, final int type, final String json) {
        SpeakerStandIn.later(() -> {
            try {
                Thread.sleep(SpeakerStandIn.LATENCY_MS);
            } catch (InterruptedException e) {
                return;
            }
            to.CallBackInfo(type, json);
        });
    }
}
