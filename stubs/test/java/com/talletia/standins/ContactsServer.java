package com.talletia.standins;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the contacts sync service (https://cop.iflytek.com/cop/rest/contact/syn/1.0/magic/zte) that
 * ContactsActivity and AsyContactsActivity post to: POST ?token={app token} with
 * {"contact":[{"contactId","nickname","phoneNo"},...],"type":1} to add, or with the same array as a JSON string
 * and "type":3 to delete. It keeps each token's contacts in memory, one per nickname and number (a contact sent
 * again keeps its place), and answers {"code":0,"desc":"success","count":n} with n = the token's contacts now;
 * no token: 401, a body it can't read: 400.
 */
public final class ContactsServer {
    private static final Map<String, Map<String, String[]>> contacts = new HashMap<>();
    private static HttpServer server;

    private ContactsServer() {
    }

    /** Starts the server once and returns its base address. */
    public static synchronized String start() {
        if (server == null) {
            server = StandIns.serve("/cop/rest/contact/syn/1.0/magic/zte", ContactsServer::handle);
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static synchronized void reset() {
        contacts.clear();
    }

    /** The token's contacts as {nickname, phoneNo}, in the order they were added. */
    public static synchronized List<String[]> contacts(String token) {
        Map<String, String[]> own = contacts.get(token);
        return own == null ? new ArrayList<String[]>() : new ArrayList<>(own.values());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject answer = new JsonObject();
        String query = exchange.getRequestURI().getRawQuery();
        String token = query != null && query.startsWith("token=") ? query.substring(6) : "";
        try (InputStreamReader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            if (!"POST".equals(exchange.getRequestMethod()) || token.isEmpty()) {
                status = 401;
            } else {
                JsonObject body = JsonParser.parseReader(in).getAsJsonObject();
                JsonElement list = body.get("contact");
                JsonArray array = list.isJsonArray() ? list.getAsJsonArray() : JsonParser.parseString(list.getAsString()).getAsJsonArray();
                answer.addProperty("count", apply(token, body.get("type").getAsInt(), array));
            }
        } catch (RuntimeException e) {
            status = 400;
        }
        answer.addProperty("code", status == 200 ? 0 : status);
        answer.addProperty("desc", status == 200 ? "success" : status == 401 ? "no token" : "bad request");
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static synchronized int apply(String token, int type, JsonArray array) {
        if (type != 1 && type != 3) {
            throw new IllegalArgumentException("type " + type);
        }
        Map<String, String[]> own = contacts.computeIfAbsent(token, t -> new LinkedHashMap<>());
        for (JsonElement e : array) {
            JsonObject c = e.getAsJsonObject();
            String nickname = c.get("nickname").getAsString();
            String phoneNo = c.get("phoneNo").getAsString();
            if (type == 1) {
                own.putIfAbsent(nickname + "\n" + phoneNo, new String[]{nickname, phoneNo});
            } else {
                own.remove(nickname + "\n" + phoneNo);
            }
        }
        return own.size();
    }
}
