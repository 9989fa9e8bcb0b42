/*
 * Stand-in for the SDK's backend service (sign-in and billing), which can't be had here.
 * Built with the tests only; no part of the SDK.
 */
package com.ixtalor.sdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A small HTTP server on 127.0.0.1 that answers every HostConstants path ("/" + field name) with
 * the envelope {"code","msg","data"}. Replies are computed from the requests and the in-memory
 * {@link StandInState}, seeded from standin-data.json. Orders stay unpaid until {@link #markPaid}.
 */
public class BackendStandIn {
    public static final int CODE_OK = 1;
    public static final int CODE_FAIL = 0;
    public static final int CODE_BAD_TOKEN = 1001;

    /** One endpoint: returns a JSONObject (sent as JSON), a String (HTML), a byte[] or null (404). */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    /** An endpoint for a signed-in user: a missing or unknown token is answered with {@link #badToken}. */
    public abstract static class UserRoute implements Route {
        @Override
        public Object handle(Request request) throws Exception {
            StandInState.User user = request.user();
            return user == null ? badToken() : handle(request, user);
        }

        protected abstract Object handle(Request request, StandInState.User user) throws Exception;
    }

    private final HttpServer server;
    private final StandInState state;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();

    private BackendStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        state = StandInState.load(this);
        // route groups, one line each
        StandInAuthRoutes.register(this);
        StandInAccountRoutes.register(this);
        StandInMsgRoutes.register(this);
        StandInPayRoutes.register(this);
        StandInMenuRoutes.register(this);
        StandInRebateRoutes.register(this);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
        server.start();
    }

    /** Starts the stand-in; port 0 picks a free port. */
    public static BackendStandIn start(int port) {
        try {
            return new BackendStandIn(port);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in cannot listen on " + port, e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public StandInState state() {
        return state;
    }

    /** Registers (or replaces) the handler of a path such as "/getSubList". */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The only way an order becomes paid. Returns false for an unknown order. */
    public boolean markPaid(String ordernumber) {
        synchronized (state) {
            return state.markPaid(ordernumber);
        }
    }

    // ---------------------------------------------------------------- envelope helpers

    public static JSONObject reply(int code, String msg, Object data) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code).put("msg", msg);
            if (data != null) json.put("data", data);
        } catch (Exception ignored) {
        }
        return json;
    }

    public static JSONObject ok(Object data) {
        return reply(CODE_OK, "success", data);
    }

    public static JSONObject fail(String msg) {
        return reply(CODE_FAIL, msg, null);
    }

    public static JSONObject badToken() {
        return reply(CODE_BAD_TOKEN, "登录已失效，请重新登录", null);
    }

    /** One page (10 items, page "1" first) of a list, as a JSONArray. */
    public static JSONArray page(List<JSONObject> items, String page) {
        int number = page.matches("\\d+") ? Math.max(1, Integer.parseInt(page)) : 1;
        JSONArray array = new JSONArray();
        for (int i = (number - 1) * 10; i < Math.min(items.size(), number * 10); i++) array.put(items.get(i));
        return array;
    }

    // ---------------------------------------------------------------- requests

    /** A parsed request: form or multipart fields, query parameters and uploaded files. */
    public static class Request {
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        private final StandInState state;

        Request(String path, StandInState state) {
            this.path = path;
            this.state = state;
        }

        /** The value, or "" when absent. */
        public String param(String key) {
            String value = params.get(key);
            return value != null ? value.trim() : "";
        }

        /** The user of the "token" parameter, or null for a missing or unknown token. */
        public StandInState.User user() {
            return state.userByToken(param("token"));
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Object result = null;
        int status = 200;
        try {
            Request request = parse(exchange, path);
            Route route = routes.get(path);
            if (route == null && path.indexOf('/', 1) > 0) {
                route = routes.get(path.substring(0, path.indexOf('/', 1)));
            }
            if (route != null) {
                synchronized (state) {
                    result = route.handle(request);
                }
            }
            if (result == null) {
                status = 404;
                result = "<html><body>404 " + path + "</body></html>";
            }
        } catch (Exception e) {
            status = 500;
            result = "<html><body>500 " + e + "</body></html>";
        }
        byte[] body;
        String type;
        if (result instanceof byte[]) {
            body = (byte[]) result;
            type = "application/octet-stream";
        } else if (result instanceof JSONObject) {
            body = result.toString().getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        } else {
            body = String.valueOf(result).getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private Request parse(HttpExchange exchange, String path) throws IOException {
        Request request = new Request(path, state);
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) parseForm(query, request.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), request.params);
        }
        return request;
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(key, value);
        }
    }

    /** Minimal multipart parser: text parts become params, parts with a filename become files. */
    private static void parseMultipart(byte[] body, String boundary, Request request) {
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = between(headers, "name=\"", "\"");
            if (name == null) continue;
            String filename = between(headers, "filename=\"", "\"");
            if (filename != null) {
                request.files.put(filename, content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                request.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1),
                        StandardCharsets.UTF_8));
            }
        }
    }

    private static String between(String text, String start, String end) {
        int i = text.indexOf(start);
        if (i < 0) return null;
        int j = text.indexOf(end, i + start.length());
        return j < 0 ? null : text.substring(i + start.length(), j);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) out.write(buffer, 0, len);
        in.close();
        return out.toByteArray();
    }
}
