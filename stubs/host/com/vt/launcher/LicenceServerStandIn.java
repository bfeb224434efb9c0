package com.vt.launcher;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for the licence server: listens on this machine only and refuses every request
 * (HTTP 403). start() points the app's vt.t3.server setting at it.
 */
public final class LicenceServerStandIn {
    private static HttpServer server;

    private LicenceServerStandIn() {
    }

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                exchange.sendResponseHeaders(403, -1);
                exchange.close();
            });
            server.start();
        }
        System.setProperty("vt.t3.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
