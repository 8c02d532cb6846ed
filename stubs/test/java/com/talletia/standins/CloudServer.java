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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the iFlyOS cloud, which can't be had here: its REST API (the paths of com.iflytek.home.sdk.api,
 * at "sdk-api.example" and "home.iflyos.cn") and the address of its web pages ("homev2.iflyos.cn"; WebView
 * loads nothing under Robolectric, "/" answers a small page). Accepts the cloud tokens the account stand-in
 * issues ({@link AccountServer#cloudUid}); per user (uid): devices (ids "client.SN.n"), aliases, liked songs; per device a player;
 * one music catalogue (sections of playlists of songs) shared by all.
 */
public final class CloudServer {
    public static final String CLIENT_ID = "YOUR_CLIENT_ID"; // the app shows the account page for this client id (MyInfoActivity)
    /** The cloud's answer to a rename (the app compares it with R.string.toast_modify_pwd_success). */
    public static final String RENAMED = "Modified successfully";

    private static final Map<String, Map<String, Device>> devices = new HashMap<>();
    private static final Map<String, Set<String>> likes = new HashMap<>();
    private static final Map<String, Song> songs = new LinkedHashMap<>();
    private static final Map<String, List<Song>> playlists = new LinkedHashMap<>();
    private static final Map<String, Map<String, String>> sections = new LinkedHashMap<>();
    private static HttpServer server;
    /** Set by a test: the cloud takes no token any more (as once it has expired them) and answers 401. */
    public static volatile boolean tokensExpired;
    /** Set: a play ("media_control/play") answers 200 with "music" null; clear() resets it. */
    public static volatile boolean playAnswersNoSong;

    /** A device of a user's account (what the speaker's authorisation put in the cloud). */
    public static final class Device {
        public final String id;
        public String name = "Speaker", alias, redirectUrl = "";
        public boolean musicEnable = true;
        public String clientId = CLIENT_ID;
        int volume = 50;
        boolean playing;
        Song current;
        List<Song> queue = new ArrayList<>();

        Device(String id) {
            this.id = id;
        }
    }

    static final class Song {
        final String id, name, artist, source;

        Song(String id, String name, String artist, String source) {
            this.id = id;
            this.name = name;
            this.artist = artist;
            this.source = source;
        }
    }

    private CloudServer() {
    }

    /** Starts the server once; points the app's three cloud addresses at it. */
    public static synchronized String start() {
        if (server == null) {
            server = StandIns.serve("/", CloudServer::handle);
            clear();
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        for (String host : new String[]{"sdk-api.example", "home.iflyos.cn", "homev2.iflyos.cn"}) {
            System.setProperty(host, base);
        }
        return base;
    }

    /** Empties users and devices; seeds the catalogue: 2 sections x 2 playlists x 12 songs. */
    public static synchronized void clear() {
        tokensExpired = false;
        devices.clear();
        likes.clear();
        songs.clear();
        playlists.clear();
        sections.clear();
        playAnswersNoSong = false;
        String[][] seed = {{"Recommended", "Chinese pop", "Classics"}, {"Moods", "Relax", "Workout"}};
        for (int s = 0; s < seed.length; s++) {
            Map<String, String> lists = new LinkedHashMap<>();
            for (int p = 1; p < seed[s].length; p++) {
                String listId = "pl" + s + p;
                List<Song> list = new ArrayList<>();
                for (int i = 1; i <= 12; i++) {
                    Song song = new Song(listId + "-" + i, seed[s][p] + " song " + i, "Artist " + (char) ('A' + i % 4), i % 3 == 0 ? "kugou" : "migu");
                    songs.put(song.id, song);
                    list.add(song);
                }
                playlists.put(listId, list);
                lists.put(listId, seed[s][p]);
            }
            sections.put(seed[s][0], lists);
        }
    }

    /** Puts the speaker sn into the cloud account of user (uid); returns the device. */
    public static synchronized Device addDevice(String user, String sn) {
        Device d = new Device(CLIENT_ID + "." + sn + ".1");
        devices.computeIfAbsent(user, u -> new LinkedHashMap<>()).put(d.id, d);
        return d;
    }

    public static synchronized Device device(String user, String deviceId) {
        return devices.getOrDefault(user, new HashMap<>()).get(deviceId);
    }

    public static synchronized Set<String> likes(String user) {
        return new LinkedHashSet<>(likes.getOrDefault(user, new LinkedHashSet<>()));
    }

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object body;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/")) {
                send(ex, 200, "text/html", "<!doctype html><title>iFlyOS</title><body><script>document.title=location.hash.slice(2)</script>");
                return;
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String user = auth == null ? null : AccountServer.cloudUid(auth.replaceFirst("^Bearer ", ""));
            if (user == null || tokensExpired) {
                send(ex, 401, "application/json", msg("unauthorized").toString());
                return;
            }
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String text = read(ex.getRequestBody());
            JSONObject in = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
            synchronized (CloudServer.class) {
                body = route(ex.getRequestMethod(), path, q, in, user);
            }
            if (body == null) {
                status = 404;
                body = msg("not found");
            } else if (body instanceof Integer) {
                status = (Integer) body;
                body = msg("bad request");
            }
        } catch (JSONException | RuntimeException e) {
            status = 400;
            body = msg(String.valueOf(e.getMessage()));
        }
        send(ex, status, "application/json", body.toString());
    }

    /** Answers a JSONObject, null (404) or an Integer status. */
    private static Object route(String method, String path, Map<String, String> q, JSONObject in, String user) throws JSONException {
        Map<String, Device> mine = devices.computeIfAbsent(user, u -> new LinkedHashMap<>());
        Set<String> liked = likes.computeIfAbsent(user, u -> new LinkedHashSet<>());
        Matcher m;
        if ((m = match("/sdk/v1/user/devices(?:/([^/]+)(/alias)?)?", path)) != null) {
            if (m.group(1) == null) {
                JSONArray list = new JSONArray();
                for (Device d : mine.values()) {
                    list.put(deviceJson(d));
                }
                return new JSONObject().put("user_devices", list);
            }
            Device d = mine.get(m.group(1));
            if (d == null) {
                return null;
            }
            if (m.group(2) != null && method.equals("PUT")) {
                String alias = in.optString("alias");
                if (alias.isEmpty()) {
                    return 400;
                }
                d.alias = alias;
                return msg(RENAMED);
            }
            if (method.equals("DELETE")) {
                mine.remove(d.id);
                return msg("Deleted successfully");
            }
            return deviceJson(d);
        }
        if ((m = match("/sdk/v1/media/groups(?:/([^/]+)/items)?", path)) != null) {
            if (m.group(1) == null) {
                return groups();
            }
            List<Song> list = playlists.get(m.group(1));
            return list == null ? null : new JSONObject().put("items", page(list, q, liked));
        }
        switch (path) {
            case "/sdk/v1/media/search": {
                String k = q.getOrDefault("keyword", "");
                List<Song> found = new ArrayList<>();
                for (Song s : songs.values()) {
                    if (!k.isEmpty() && (s.name.contains(k) || s.artist.contains(k))) {
                        found.add(s);
                    }
                }
                return new JSONObject().put("results", page(found, q, liked));
            }
            case "/sdk/v1/media/sources": {
                JSONArray list = new JSONArray();
                for (String type : new String[]{"migu", "kugou"}) {
                    list.put(new JSONObject().put("name", type).put("icon", "").put("source_type", type)
                            .put("user_collections_count", collection(liked, type).size()));
                }
                return new JSONObject().put("sources", list);
            }
            case "/sdk/v1/media/collections":
                return new JSONObject().put("collections", page(collection(liked, q.get("source_type")), new HashMap<>(), liked));
            case "/sdk/v1/media/like":
                if (!songs.containsKey(in.optString("media_id"))) {
                    return null;
                }
                liked.add(in.getString("media_id"));
                return msg("ok");
            case "/sdk/v1/media/unlike": {
                JSONArray ids = in.getJSONArray("media_ids");
                for (int i = 0; i < ids.length(); i++) {
                    liked.remove(ids.getString(i));
                }
                return msg("ok");
            }
            default:
        }
        if (!path.startsWith("/sdk/v1/media_control/")) {
            return null;
        }
        Device d = mine.get(q.containsKey("device_id") ? q.get("device_id") : in.optString("device_id"));
        if (d == null) {
            return null;
        }
        switch (path.substring("/sdk/v1/media_control/".length())) {
            case "state":
                break;
            case "play":
            case "play_collections": {
                if (playAnswersNoSong && path.endsWith("play")) {
                    return new JSONObject().put("music", JSONObject.NULL);
                }
                Song s = songs.get(in.optString("media_id"));
                d.queue = path.endsWith("play") ? new ArrayList<>() : collection(liked, in.optString("source_type"));
                if (s == null && !d.queue.isEmpty()) {
                    s = d.queue.get(0);
                }
                if (s == null) {
                    return null;
                }
                if (d.queue.isEmpty()) {
                    d.queue.add(s);
                }
                d.current = s;
                d.playing = true;
                break;
            }
            case "play_group": {
                List<Song> list = playlists.get(in.optString("group_id"));
                if (list == null) {
                    return null;
                }
                d.queue = new ArrayList<>(list);
                Song s = songs.get(in.optString("media_id"));
                d.current = s != null && list.contains(s) ? s : list.get(0);
                d.playing = true;
                break;
            }
            case "next":
            case "prev": {
                if (d.current == null) {
                    return 400;
                }
                int i = d.queue.indexOf(d.current) + (path.endsWith("next") ? 1 : -1);
                d.current = d.queue.get((i + d.queue.size()) % d.queue.size());
                d.playing = true;
                break;
            }
            case "stop":
                d.playing = false;
                break;
            case "resume":
                if (d.current == null) {
                    return 400;
                }
                d.playing = true;
                break;
            case "set_volume": {
                int v = in.getInt("volume");
                if (v < 0 || v > 100) {
                    return 400;
                }
                d.volume = v;
                return new JSONObject().put("speaker", new JSONObject().put("volume", v));
            }
            default:
                return null;
        }
        return new JSONObject().put("speaker", new JSONObject().put("volume", d.volume))
                .put("music_player", new JSONObject().put("playing", d.playing))
                .put("music", d.current == null ? JSONObject.NULL : songJson(d.current, liked));
    }

    private static JSONObject deviceJson(Device d) throws JSONException {
        return new JSONObject().put("name", d.name).put("device_id", d.id).put("alias", d.alias == null ? d.name : d.alias)
                .put("client_id", d.clientId)
                .put("music", new JSONObject().put("redirect_url", d.redirectUrl).put("enable", d.musicEnable));
    }

    private static JSONObject groups() throws JSONException {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Map<String, String>> s : sections.entrySet()) {
            JSONArray items = new JSONArray();
            for (Map.Entry<String, String> p : s.getValue().entrySet()) {
                items.put(new JSONObject().put("name", p.getValue()).put("image", "").put("id", p.getKey()));
            }
            list.put(new JSONObject().put("name", s.getKey()).put("section_id", "sec-" + s.getKey())
                    .put("descriptions", new JSONArray().put(s.getKey()).put(items.length() + " playlists")).put("items", items));
        }
        return new JSONObject().put("groups", list);
    }

    private static List<Song> collection(Set<String> liked, String source) {
        List<Song> list = new ArrayList<>();
        for (String id : liked) {
            if (songs.get(id).source.equals(source)) {
                list.add(songs.get(id));
            }
        }
        return list;
    }

    /** Page "page" (from 1) of "limit" songs; everything without a limit. */
    private static JSONArray page(List<Song> list, Map<String, String> q, Set<String> liked) throws JSONException {
        int limit = Integer.parseInt(q.getOrDefault("limit", "0"));
        int from = limit == 0 ? 0 : (Integer.parseInt(q.getOrDefault("page", "1")) - 1) * limit;
        JSONArray out = new JSONArray();
        for (int i = Math.max(from, 0); i < list.size() && (limit == 0 || i < from + limit); i++) {
            out.put(songJson(list.get(i), liked));
        }
        return out;
    }

    private static JSONObject songJson(Song s, Set<String> liked) throws JSONException {
        return new JSONObject().put("id", s.id).put("name", s.name).put("image", "").put("artist", s.artist)
                .put("source_type", s.source).put("available", true).put("liked", liked.contains(s.id)).put("can_like", true);
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static JSONObject msg(String message) {
        try {
            return new JSONObject().put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8").trim();
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
