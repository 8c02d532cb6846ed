package com.talletia.standins;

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
}
