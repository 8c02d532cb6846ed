package com.talletia.standins;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the app update server (http://speaker-service.example:90) that AboutActivity asks through
 * UpdateOfAppOpt: GET /speaker/s101/100-10/androidapp/xhs.json answers the manifest of the version it was told
 * with {@link #publish} ({"AppID","AppName","Lowest","Latest","VersionName","URL","UpdateInfo":[{"Lang","Desc"}]},
 * every value in a list), 404 while none is published; the URL names the APK it serves, with the bytes it was
 * given. {@link #setDown} makes it drop every connection unanswered, as a server that is down.
 */
public final class UpdateServer {
    private static final String DIR = "/speaker/s101/100-10/androidapp/";
    private static HttpServer server;
    private static JsonObject manifest;
    private static String apkName;
    private static byte[] apk;
    private static volatile boolean down;

    private UpdateServer() {
    }

    /** Starts the server once and returns its base address. */
    public static synchronized String start() {
        if (server == null) {
            server = StandIns.serve(DIR, UpdateServer::handle);
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static synchronized void reset() {
        manifest = null;
        apk = null;
        down = false;
    }

    public static void setDown(boolean isDown) {
        down = isDown;
    }

    /**
     * Publishes a version: below {@code lowest} the app must update, below {@code latest} it may; the release
     * notes per language ({@code langs[i]} -> {@code descs[i]}, items separated by ";").
     */
    public static synchronized void publish(int lowest, int latest, String versionName, String[] langs, String[] descs,
                                            byte[] apkBytes) {
        apkName = "xhs_" + versionName + ".apk";
        apk = apkBytes;
        JsonObject info = new JsonObject();
        info.add("Lang", list(langs));
        info.add("Desc", list(descs));
        JsonArray infos = new JsonArray();
        infos.add(info);
        manifest = new JsonObject();
        manifest.add("AppID", list("com.talletia.ai.speak"));
        manifest.add("AppName", list("xhs"));
        manifest.add("Lowest", list(String.valueOf(lowest)));
        manifest.add("Latest", list(String.valueOf(latest)));
        manifest.add("VersionName", list(versionName));
        manifest.add("URL", list(start() + DIR + apkName));
        manifest.add("UpdateInfo", infos);
    }

    private static JsonArray list(String... values) {
        JsonArray array = new JsonArray();
        for (String v : values) {
            array.add(v);
        }
        return array;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        if (down) {
            exchange.close();
            return;
        }
        String name = exchange.getRequestURI().getPath().substring(DIR.length());
        byte[] body = null;
        synchronized (UpdateServer.class) {
            if ("xhs.json".equals(name) && manifest != null) {
                body = manifest.toString().getBytes(StandardCharsets.UTF_8);
            } else if (name.equals(apkName) && apk != null) {
                body = apk;
            }
        }
        if (body == null) {
            body = "not found".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, body.length);
        } else {
            exchange.sendResponseHeaders(200, body.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
