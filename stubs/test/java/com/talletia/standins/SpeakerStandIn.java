package com.talletia.standins;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.talletia.speaker.Constants;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the speakers themselves (hardware that can't be had here), with their state in memory:
 * the side the native SDK talks to over the network ({@link ShadowNetworkCfg}) and the Bluetooth LE side that
 * BtConfig sets up, played through Robolectric's Bluetooth shadows. A speaker set up on a Wi-Fi network is on
 * line; one the SDK asks for by an id not seen yet is taken to be a set-up speaker of the account, on line on
 * HOME_SSID. A speaker fresh from the box (or after a factory reset) has no Wi-Fi and only advertises over
 * Bluetooth LE as "ZTE AI Speaker-XXXX"; when the phone writes IP, SSID and password it joins that network if
 * it is one of the access points around it with that password, and then notifies its device id, marketopt,
 * authorisation address (with a fresh user code) and the network-config status {"status":"0"}; otherwise only
 * the status: "1" no such network, "2" wrong password, "3" other (the phone's IP it was given is unusable).
 */
public final class SpeakerStandIn {
    public static final String HOME_SSID = "HomeWiFi";
    /** The round trip between phone and speaker over the network. */
    public static final long LATENCY_MS = 100;
    public static final String AUTH_URL = "https://speaker-platform.example/device/auth?user_code=";
    private static final Map<String, Speaker> speakers = new LinkedHashMap<>();
    private static final Map<String, String> accessPoints = new HashMap<>();
    private static final AtomicInteger queued = new AtomicInteger();
    private static ExecutorService thread;

    private SpeakerStandIn() {
    }

    /** One speaker. Public fields are its state, read (and preset) by tests. */
    public static class Speaker {
        public final String id;
        public String marketopt = "100-10", btName, location = "", version = "1.0.0", latest = "1.0.0";
        public String model = "S101", mac, ip = "", ssid = "", userCode;
        public boolean btOn = true, bound, unplugged;
        public int reboots, resets;
        /** What the phone wrote over Bluetooth LE. */
        public String writtenIp, writtenSsid, writtenPassword;
        /** Set by a test: the speaker holds its report on the Wi-Fi (joining takes long) until {@link #report()}. */
        public boolean holdReport;
        /** Set by a test: the speaker fails to switch its Bluetooth (setbt answers returncode "1"). */
        public boolean btFails;
        boolean dropLink;
        private Runnable report;

        Speaker(String id) {
            this.id = id;
            btName = "ZTE AI Speaker-" + id.substring(Math.max(0, id.length() - 4));
            int h = id.hashCode();
            mac = String.format("00:1a:%02x:%02x:%02x:%02x", h >>> 24, (h >>> 16) & 255, (h >>> 8) & 255, h & 255);
        }

        boolean online() {
            return !unplugged && !ssid.isEmpty();
        }

        /** Pulls the plug (false) or plugs it in again; a pulled speaker drops the SDK's link. */
        public void setOnline(boolean on) {
            synchronized (SpeakerStandIn.class) {
                unplugged = !on;
                if (!on) {
                    ShadowNetworkCfg.dropped(this);
                }
            }
        }

        void join(String network, String phoneIp) {
            ssid = network;
            String prefix = phoneIp.substring(0, phoneIp.lastIndexOf('.') + 1);
            ip = prefix + (100 + new java.util.ArrayList<>(speakers.keySet()).indexOf(id));
        }

        /** Answers one "phonemsg" command of the SDK. */
        JSONObject command(JSONObject m) throws JSONException {
            String v = m.optString("value");
            JSONObject a = new JSONObject().put("returncode", "0").put("errormsg", "");
            switch (m.optString("servicetype")) {
                case "getfwversion":
                    return a.put("value", version);
                case "getmodel":
                    return a.put("value", model);
                case "allinfo":
                    return a.put("value", new JSONObject().put("getfwversion", version).put("getmodel", model)
                            .put("wifimac", mac).put("ip", ip).put("wifissid", ssid).put("speakersn", id)
                            .put("marketopt", marketopt));
                case "getbtinfo":
                    return a.put("value", new JSONObject().put("btname", btName).put("btstat", btOn ? "1" : "0"));
                case "setbt":
                    if (!"1".equals(v) && !"2".equals(v)) {
                        return a.put("returncode", "3").put("errormsg", "bad value " + v);
                    }
                    if (btFails) {
                        return a.put("returncode", "1").put("errormsg", "bluetooth busy");
                    }
                    btOn = "1".equals(v);
                    return a;
                case "getlocation":
                    return a.put("value", location);
                case "setlocation":
                    location = v;
                    return a;
                case "vowifi":
                    bound = "bind".equals(v);
                    return a;
                case "setreboot":
                    reboots++;
                    dropLink = true;
                    return a;
                case "factoryreset":
                    factoryReset();
                    dropLink = true;
                    return a;
                case "fwupgrade":
                    if (version.equals(latest)) {
                        return a.put("returncode", "2").put("errormsg", "ZteSpeakerUpgrade NonUpgrade");
                    }
                    version = latest;
                    reboots++;
                    dropLink = true;
                    return a.put("errormsg", "ZteSpeakerUpgrade Upgrading");
                default:
                    return a.put("returncode", "3").put("errormsg", "unknown servicetype " + m.optString("servicetype"));
            }
        }

        /** The reset (the app's command or the button on the speaker): as out of the box, without Wi-Fi or user code. */
        public void factoryReset() {
            synchronized (SpeakerStandIn.class) {
                resets++;
                btName = new Speaker(id).btName;
                btOn = true;
                location = "";
                ssid = ip = "";
                userCode = null;
                bound = false;
            }
        }

        /** Switched off (or carried away): the phone's scans from now on no longer find it over Bluetooth LE. */
        public void stopAdvertising() {
            java.util.Set<ScanResult> results = org.robolectric.util.ReflectionHelpers.getField(
                    shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()), "scanResults");
            results.removeIf(r -> btName.equals(r.getDevice().getName()));
        }

        /** Sends the report held by {@link #holdReport}. */
        public void report() {
            new Handler(Looper.getMainLooper()).post(report);
        }

        /** Serves the Wi-Fi set-up service on a new GATT connection of the phone. */
        void serve(BluetoothGatt gatt, String address) {
            ShadowBluetoothGatt sg = shadowOf(gatt);
            BluetoothGattService svc = new BluetoothGattService(Constants.WIFI_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (java.util.UUID u : new java.util.UUID[]{Constants.WiFiIntroducerConfigNWIpUUID,
                    Constants.WiFiIntroducerConfigNWSSIDUUID, Constants.WiFiIntroducerConfigNWPassphraseUUID}) {
                svc.addCharacteristic(new BluetoothGattCharacteristic(u, BluetoothGattCharacteristic.PROPERTY_WRITE,
                        BluetoothGattCharacteristic.PERMISSION_WRITE));
            }
            for (java.util.UUID u : new java.util.UUID[]{Constants.CLIENT_CONFIG_DEVICE_ID, Constants.CLIENT_CONFIG_AUTH_URL,
                    Constants.CLIENT_CONFIG_MARKETOPT, Constants.NETCFG_STATUS_UUID}) {
                BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(u, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                        BluetoothGattCharacteristic.PERMISSION_READ);
                c.addDescriptor(new BluetoothGattDescriptor(Constants.CLIENT_CONFIG_DESCRIPTOR_UUID,
                        BluetoothGattDescriptor.PERMISSION_WRITE));
                svc.addCharacteristic(c);
            }
            for (BluetoothGattCharacteristic c : svc.getCharacteristics()) {
                sg.allowCharacteristicNotification(c);
            }
            sg.addDiscoverableService(svc);
            final BluetoothGattCallback app = sg.getGattCallback();
            sg.setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                    app.onConnectionStateChange(g, status, state);
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    app.onServicesDiscovered(g, status);
                }

                @Override
                public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                    app.onMtuChanged(g, mtu, status);
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                    app.onDescriptorWrite(g, d, status);
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    String value = new String(c.getValue(), StandardCharsets.UTF_8);
                    boolean last = Constants.WiFiIntroducerConfigNWPassphraseUUID.equals(c.getUuid());
                    if (Constants.WiFiIntroducerConfigNWIpUUID.equals(c.getUuid())) {
                        writtenIp = value;
                    } else if (Constants.WiFiIntroducerConfigNWSSIDUUID.equals(c.getUuid())) {
                        writtenSsid = value;
                    } else if (last) {
                        writtenPassword = value;
                    }
                    app.onCharacteristicWrite(g, c, status);
                    if (last) {
                        report = () -> configure(g, svc, app);
                        if (!holdReport) {
                            report();
                        }
                    }
                }
            });
            if (!unplugged) {
                new Handler(Looper.getMainLooper()).post(() -> sg.notifyConnection(address));
            }
        }

        /** Tries the network written by the phone and tells the result through notifications. */
        void configure(BluetoothGatt g, BluetoothGattService svc, BluetoothGattCallback app) {
            String status;
            synchronized (SpeakerStandIn.class) {
                String pwd = accessPoints.get(writtenSsid);
                if (pwd == null) {
                    status = "1";
                } else if (!pwd.equals(writtenPassword)) {
                    status = "2";
                } else if (writtenIp == null || !writtenIp.matches("\\d+\\.\\d+\\.\\d+\\.\\d+") || writtenIp.startsWith("0.")) {
                    status = "3";
                } else {
                    status = "0";
                    join(writtenSsid, writtenIp);
                    userCode = code();
                }
            }
            notify(g, svc, app, Constants.NETCFG_STATUS_UUID, "{\"status\":\"" + status + "\"}");
            if ("0".equals(status)) {
                notify(g, svc, app, Constants.CLIENT_CONFIG_DEVICE_ID, id);
                notify(g, svc, app, Constants.CLIENT_CONFIG_MARKETOPT, marketopt);
                notify(g, svc, app, Constants.CLIENT_CONFIG_AUTH_URL, AUTH_URL + userCode);
            }
        }

        private static void notify(BluetoothGatt g, BluetoothGattService svc, BluetoothGattCallback app, java.util.UUID u, String text) {
            BluetoothGattCharacteristic c = svc.getCharacteristic(u);
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            c.setValue(bytes);
            app.onCharacteristicChanged(g, c, bytes);
        }
    }

    /** For the start: the home Wi-Fi (password "home1234") and one speaker fresh from the box, advertising. */
    public static void start() {
        accessPoint(HOME_SSID, "home1234");
        advertise("S101C0DE", "AA:BB:CC:00:00:01");
    }

    /** The speaker with this device id; one not seen yet is a set-up speaker of the account, on line on HOME_SSID. */
    public static synchronized Speaker speaker(String id) {
        Speaker s = speakers.get(id);
        if (s == null) {
            s = new Speaker(id);
            speakers.put(id, s);
            s.join(HOME_SSID, "192.168.1.2");
        }
        return s;
    }

    /** The speaker the SDK can reach under this id, or null when it is off line. */
    static Speaker speakerOnline(String id) {
        Speaker s = speaker(id);
        return s.online() ? s : null;
    }

    /** The speaker that issued this user code in its authorisation address, or null. */
    public static synchronized Speaker byUserCode(String code) {
        for (Speaker s : speakers.values()) {
            if (code != null && code.equals(s.userCode)) {
                return s;
            }
        }
        return null;
    }

    /** A Wi-Fi network the speakers can join, with its password ("" for an open one). */
    public static synchronized void accessPoint(String ssid, String password) {
        accessPoints.put(ssid, password);
    }

    /**
     * A speaker fresh from the box, without Wi-Fi, advertising over Bluetooth LE at this address: the phone's
     * scans find it (a scan running now too), and a GATT connection to it reaches its set-up service.
     */
    public static Speaker advertise(String id, String address) {
        final Speaker s;
        synchronized (SpeakerStandIn.class) {
            s = new Speaker(id);
            speakers.put(id, s);
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(s.btName);
        byte[] name = s.btName.getBytes(StandardCharsets.UTF_8);
        byte[] adv = new byte[5 + name.length];
        adv[0] = 2;
        adv[1] = 0x01;
        adv[2] = 0x06;
        adv[3] = (byte) (name.length + 1);
        adv[4] = 0x09;
        System.arraycopy(name, 0, adv, 5, name.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv), -50, SystemClock.elapsedRealtimeNanos());
        org.robolectric.shadows.ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ScanCallback cb : scanner.getScanCallbacks()) {
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        shadowOf(device).setGattConnectionInterceptor(gatt -> s.serve(gatt, address));
        return s;
    }

    static String code() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        SecureRandom r = new SecureRandom();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            b.append(chars.charAt(r.nextInt(chars.length())));
        }
        return b.toString();
    }

    /** Runs on the speaker thread, where the speakers' answers come from. */
    static synchronized void later(Runnable r) {
        if (thread == null) {
            thread = Executors.newSingleThreadExecutor(t -> {
                Thread th = new Thread(t, "speaker");
                th.setDaemon(true);
                return th;
            });
        }
        queued.incrementAndGet();
        thread.execute(r);
    }

    /** For tests: lets the speakers answer and the main looper run, until neither has more to do. */
    public static void settle() {
        for (int i = 0; i < 50; i++) {
            int before = queued.get();
            ExecutorService t;
            synchronized (SpeakerStandIn.class) {
                t = thread;
            }
            if (t != null) {
                try {
                    t.submit(() -> { }).get();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (queued.get() == before) {
                return;
            }
        }
    }

    /** Forgets every speaker and access point (the SDK's link drops) and stops the speaker thread. */
    public static synchronized void reset() {
        speakers.clear();
        accessPoints.clear();
        if (thread != null) {
            thread.shutdownNow();
            thread = null;
        }
        ShadowNetworkCfg.connected = null;
    }
}
