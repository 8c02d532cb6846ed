package com.talletia.standins;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

/**
 * Stand-in: starts every stand-in server of this folder on 127.0.0.1 (a free port each) and points the app at
 * them through the system properties named after the hosts in the code (README, "Stand-ins").
 * Used by the tests and by the start (tools/start.sh).
 */
public final class StandIns {
    private static boolean started;

    private StandIns() {
    }

    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        VoicePlatformServer.start();
        CloudServer.start();
        System.setProperty("speaker-platform.example", AccountServer.start());
        System.setProperty("cop.iflytek.com", ContactsServer.start());
        System.setProperty("speaker-service.example", UpdateServer.start());
    }

    /** A started server on 127.0.0.1 and a free port, answering under path with handler. */
    static HttpServer serve(String path, HttpHandler handler) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext(path, handler);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
