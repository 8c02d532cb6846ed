package com.talletia.standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the voice platform (hosts voice-platform.example, open.voice-platform.example and
 * www.voice-platform.example; the three system properties point here). POST /api/... with headers
 * X-Appid, X-Token, X-Timestamp, X-Signature = md5(secret + timestamp + md5(body)) in lowercase hex
 * (the app secret for JSON calls, the app key for the WAV upload). Answers {"base":{"ret_code",
 * "ret_desc"},...}: 000000 ok, 801701 unknown app, 801702 bad signature, 801703 no token, 801704 bad
 * parameters. Calls: user/rights, train/taskdetails, uservoice/list, uservoice/delete,
 * train/uploadfile/wav (a 16 kHz mono 16-bit WAV; answers audio_url, served at GET /audio/NAME).
 * The training page's own submit is submitTraining (the tests play the page). State in memory.
 */
public final class VoicePlatformServer {
    /** Trainings each user may run. */
    public static int trainTimes = 3;
    private static HttpServer server;
    private static String base;
    private static final Map<String, String[]> apps = new HashMap<>();
    private static final Map<String, byte[]> audio = new LinkedHashMap<>();
    private static final Map<String, JSONObject> tasks = new LinkedHashMap<>();
    private static final Map<String, String> taskApps = new HashMap<>();
    /** Per app + user: voices in the order made, and trainings used. */
    private static final Map<String, List<JSONObject>> voices = new HashMap<>();
    private static final Map<String, Integer> used = new HashMap<>();
    private static int lastId;

    private VoicePlatformServer() {
    }

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        server = StandIns.serve("/", VoicePlatformServer::handle);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        for (String host : new String[]{"voice-platform.example", "open.voice-platform.example", "www.voice-platform.example"}) {
            System.setProperty(host, base);
        }
    }

    public static synchronized void reset() {
        apps.clear();
        audio.clear();
        tasks.clear();
        taskApps.clear();
        voices.clear();
        used.clear();
        trainTimes = 3;
    }

    public static synchronized void addApp(String appId, String appKey, String appSecret) {
        apps.put(appId, new String[]{appKey, appSecret});
    }

    /** WAV files received, by name. */
    public static synchronized Map<String, byte[]> uploads() {
        return new LinkedHashMap<>(audio);
    }

    /**
     * What the training page does with its uploaded clips: starts a training task (null when the
     * user has no trainings left). It succeeds, making a voice, when every clip was uploaded here.
     */
    public static synchronized String submitTraining(String appId, String userId, String voiceName, List<String> audioUrls) {
        String user = appId + "/" + userId;
        int n = used.containsKey(user) ? used.get(user) : 0;
        if (n >= trainTimes) {
            return null;
        }
        used.put(user, n + 1);
        boolean ok = !audioUrls.isEmpty();
        for (String url : audioUrls) {
            ok &= url.startsWith(base + "/audio/") && audio.containsKey(url.substring(base.length() + 7));
        }
        String taskId = "t" + ++lastId;
        JSONObject task = new JSONObject();
        try {
            task.put("task_id", taskId).put("voice_name", voiceName).put("train_state", ok ? 2 : 3);
            if (ok) {
                task.put("voice_id", "v" + lastId);
                voices.computeIfAbsent(user, k -> new ArrayList<>()).add(new JSONObject(task.toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        tasks.put(taskId, task);
        taskApps.put(taskId, appId);
        return taskId;
    }

    private static void handle(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String path = ex.getRequestURI().getPath();
        byte[] out;
        int status = 200;
        synchronized (VoicePlatformServer.class) {
            if (path.startsWith("/audio/")) {
                out = audio.get(path.substring(7));
                status = out == null ? 404 : 200;
            } else {
                try {
                    JSONObject answer = answer(ex, path.replaceFirst("^/api", ""), body);
                    out = answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8);
                    status = answer == null ? 404 : 200;
                } catch (JSONException e) {
                    out = null;
                    status = 500;
                }
            }
        }
        ex.sendResponseHeaders(status, out == null ? -1 : out.length);
        if (out != null) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    private static JSONObject answer(HttpExchange ex, String call, byte[] body) throws JSONException {
        String appId = ex.getRequestHeaders().getFirst("X-Appid");
        String[] app = apps.get(appId);
        if (app == null) {
            return error("801701", "unknown app");
        }
        boolean upload = call.equals("/train/uploadfile/wav");
        String sign = md5(app[upload ? 0 : 1] + ex.getRequestHeaders().getFirst("X-Timestamp") + md5(body));
        if (!sign.equals(ex.getRequestHeaders().getFirst("X-Signature"))) {
            return error("801702", "signature mismatch");
        }
        String token = ex.getRequestHeaders().getFirst("X-Token");
        if (token == null || token.isEmpty()) {
            return error("801703", "token missing");
        }
        if (upload) {
            if (!isWav16kMono16(body)) {
                return error("801704", "not a 16 kHz mono 16-bit WAV");
            }
            String name = "a" + ++lastId + ".wav";
            audio.put(name, body);
            return ok().put("audio_url", base + "/audio/" + name);
        }
        JSONObject req;
        try {
            req = new JSONObject(new String(body, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return error("801704", "body is not JSON");
        }
        String userId = req.optString("third_user_id");
        String user = appId + "/" + userId;
        List<JSONObject> mine = voices.containsKey(user) ? voices.get(user) : new ArrayList<>();
        switch (call) {
            case "/user/rights": {
                if (userId.isEmpty()) {
                    return error("801704", "third_user_id missing");
                }
                int n = used.containsKey(user) ? used.get(user) : 0;
                return ok().put("user_rights", new JSONObject().put("train_total_times", trainTimes)
                        .put("train_left_times", trainTimes - n));
            }
            case "/train/taskdetails": {
                JSONArray ids = req.optJSONArray("task_ids");
                if (ids == null || ids.length() == 0) {
                    return error("801704", "task_ids missing");
                }
                JSONArray details = new JSONArray();
                for (int i = 0; i < ids.length(); i++) {
                    if (appId.equals(taskApps.get(ids.optString(i)))) {
                        details.put(tasks.get(ids.optString(i)));
                    }
                }
                return ok().put("task_details", details);
            }
            case "/uservoice/list": {
                int offset = req.optInt("offset", -1);
                int count = req.optInt("count", 0);
                if (userId.isEmpty() || offset < 0 || count <= 0) {
                    return error("801704", "bad paging");
                }
                JSONArray page = new JSONArray();
                for (int i = offset; i < Math.min(mine.size(), offset + count); i++) {
                    page.put(mine.get(i));
                }
                JSONObject answer = ok().put("user_voices", page).put("has_more", offset + count < mine.size());
                return req.optInt("need_total") == 1 ? answer.put("total", mine.size()) : answer;
            }
            case "/uservoice/delete": {
                for (Iterator<JSONObject> it = mine.iterator(); it.hasNext(); ) {
                    if (it.next().optString("voice_id").equals(req.optString("voice_id"))) {
                        it.remove();
                        return ok();
                    }
                }
                return error("801704", "no such voice");
            }
            default:
                return null;
        }
    }

    static boolean isWav16kMono16(byte[] b) {
        if (b.length < 44 || !new String(b, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")
                || !new String(b, 8, 8, StandardCharsets.US_ASCII).equals("WAVEfmt ")) {
            return false;
        }
        ByteBuffer le = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        return le.getShort(20) == 1 && le.getShort(22) == 1 && le.getInt(24) == 16000 && le.getShort(34) == 16
                && le.getInt(40) == b.length - 44;
    }

    private static JSONObject ok() throws JSONException {
        return error("000000", "success");
    }

    private static JSONObject error(String code, String desc) throws JSONException {
        return new JSONObject().put("base", new JSONObject().put("ret_code", code).put("ret_desc", desc));
    }

    private static String md5(String s) {
        return md5(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
