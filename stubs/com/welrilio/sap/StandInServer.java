/*
 * Stand-in for the app's config and sap server, which can't be had here: a small JDK HttpServer
 * on this machine, used by the tests and the start runner on a port of their choosing.
 * POST /base answers a property whose urls point back here and whose tag is the posted one plus 1;
 * POST /sap answers a module whose url carries a (the request's query a, else 1) and b (the posted
 * package name).
 */
package com.welrilio.sap;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StandInServer {
    private final HttpServer mServer;
    private final Gson mGson = new Gson();

    public StandInServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        mServer.createContext("/base", this::handleBase);
        mServer.createContext("/sap", this::handleSap);
        mServer.start();
    }

    public String url(String path) {
        return "http://localhost:" + mServer.getAddress().getPort() + path;
    }

    public void stop() {
        mServer.stop(0);
    }

    private static Map<String, String> query(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** The posted "params" JSON, or null when the request is no POST or carries none. */
    private JsonObject params(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            return null;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String params = query(body).get("params");
        return params == null ? null : mGson.fromJson(params, JsonObject.class);
    }

    private void answer(HttpExchange exchange, int code, Object body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : mGson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void handleBase(HttpExchange exchange) throws IOException {
        JsonObject params = params(exchange);
        if (params == null) {
            answer(exchange, 400, null);
            return;
        }
        int tag;
        try {
            tag = Integer.parseInt(params.get("base_json_tag").getAsString()) + 1;
        } catch (Exception e) {
            tag = 1;
        }
        Map<String, String> property = new HashMap<>();
        property.put("base_json_url", url("/base"));
        property.put("base_json_tag", String.valueOf(tag));
        property.put("sap_json_url", url("/sap"));
        answer(exchange, 200, property);
    }

    private void handleSap(HttpExchange exchange) throws IOException {
        JsonObject params = params(exchange);
        if (params == null || !params.has("pkg_name")) {
            answer(exchange, 400, null);
            return;
        }
        String a = query(exchange.getRequestURI().getRawQuery()).getOrDefault("a", "1");
        Map<String, String> module = new HashMap<>();
        module.put("url", url("/page?a=" + a + "&b=" + params.get("pkg_name").getAsString()));
        answer(exchange, 200, module);
    }
}
