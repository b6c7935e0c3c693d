// Stand-in for the SDK's game server (ML_URL): not served anywhere; answers only from what each request carries, written from how this project's SDK calls it.
package com.melredor.server;

import com.melredor.sdk.utils.MLHttpUtils;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local HTTP game server on 127.0.0.1: signed POST calls for init, login verify, orders, order
 * checks, pings and game events, plus the GET notice. Replies are JSON with the code
 * in "result".
 */
public final class GameServer {

    private static final String DEMO_PUBLIC_KEY = "DEMO-PUBLIC-KEY-not-a-real-key";

    /** Each request as "METHOD /path". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** Each game event as "eventName {params}". */
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
    private final Set<String> paid = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, JSONObject> orders = new ConcurrentHashMap<String, JSONObject>();
    private final AtomicInteger counter = new AtomicInteger();
    private final String appKey;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private GameServer(int port, String appKey) throws IOException {
        this.appKey = appKey;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", exchange -> {
            try {
                route(exchange);
            } catch (Exception e) {
                reply(exchange, 500, "server error", null);
            } finally {
                exchange.close();
            }
        });
        http.setExecutor(executor);
    }

    public static GameServer start(int port, String appKey) throws IOException {
        GameServer server = new GameServer(port, appKey);
        server.http.start();
        return server;
    }

    /** Takes the payment of an order, as the web pay page would; orders are unpaid until then. */
    public void markPaid(String orderId) {
        paid.add(orderId);
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private void route(HttpExchange ex) throws IOException, JSONException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        requests.add(method + " " + path);
        if ("GET".equals(method)) {
            if (path.startsWith("/GetGameNotice/")) {
                reply(ex, 200, "ok", new JSONObject().put("title", "公告").put("content", "<p>欢迎来到游戏</p>"));
            } else {
                reply(ex, 404, "not found", null);
            }
            return;
        }
        if (!"POST".equals(method)) {
            reply(ex, 404, "not found", null);
            return;
        }
        Map<String, String> p = parse(new String(readAll(ex.getRequestBody()), "UTF-8"));
        if (!signOk(ex.getRequestHeaders(), p)) {
            reply(ex, 403, "sign error", null);
        } else if ("/v2/Game/Init".equals(path)) {
            if (isEmpty(p.get("deviceId"))) {
                reply(ex, 400, "deviceId missing", null);
                return;
            }
            reply(ex, 200, "ok", new JSONObject().put("time", System.currentTimeMillis())
                    .put("publicKey", DEMO_PUBLIC_KEY).put("extInfo", "{}").put("gameUrl", "").put("flag", 0));
        } else if ("/v2/User/Verify".equals(path)) {
            String sid = p.get("sid");
            if (isEmpty(sid) || isEmpty(p.get("token"))) {
                reply(ex, 401, "verify failed", null);
                return;
            }
            String accessToken = UUID.randomUUID().toString();
            tokens.add(accessToken);
            reply(ex, 200, "ok", new JSONObject().put("userID", sid).put("sdkUserID", "ml" + sid)
                    .put("token", UUID.randomUUID().toString()).put("accessToken", accessToken)
                    .put("extension", "{\"channel\":\"" + p.get("channelId") + "\"}")
                    .put("guestFlag", 0).put("realNameFlag", 0).put("extData", new JSONObject().put("uid", sid)));
        } else if ("/v2/Pay/Order".equals(path)) {
            if (!tokens.contains(String.valueOf(p.get("accessToken")))) {
                reply(ex, 401, "token invalid", null);
                return;
            }
            String orderId = "ML" + System.currentTimeMillis() + "N" + counter.incrementAndGet();
            orders.put(orderId, new JSONObject().put("orderId", orderId).put("amount", toInt(p.get("amount")))
                    .put("productId", nonNull(p.get("productId"))).put("productName", nonNull(p.get("productName"))));
            reply(ex, 200, "ok", new JSONObject().put("orderId", orderId).put("extData", nonNull(p.get("orderExt"))));
        } else if ("/payment/pay/checkorder".equals(path)) {
            JSONObject order = orders.get(String.valueOf(p.get("orderId")));
            if (order == null) {
                reply(ex, 404, "order not found", null);
                return;
            }
            if (!paid.contains(order.getString("orderId"))) {
                reply(ex, 402, "not paid", null);
                return;
            }
            reply(ex, 200, "ok", new JSONObject().put("data", order.toString()));
        } else if ("/gameEvent/Ping".equals(path)) {
            if (!tokens.contains(String.valueOf(p.get("accessToken")))) {
                reply(ex, 401, "token invalid", null);
                return;
            }
            reply(ex, 200, "ok", new JSONObject().put("nextPing", 180000));
        } else if (path.startsWith("/gameEvent/") && path.length() > "/gameEvent/".length()) {
            events.add(path.substring("/gameEvent/".length()) + " " + new TreeMap<String, String>(p));
            reply(ex, 200, "ok", null);
        } else {
            reply(ex, 404, "not found", null);
        }
    }

    /** Checks X-App-Sign over the params and the other X-App-* headers (names as X-App-Id). */
    private boolean signOk(Headers headers, Map<String, String> params) {
        String sign = headers.getFirst("X-App-Sign");
        if (sign == null) {
            return false;
        }
        Map<String, String> signed = new HashMap<String, String>();
        for (String name : headers.keySet()) {
            String lower = name.toLowerCase();
            if (lower.startsWith("x-app-") && !"x-app-sign".equals(lower)) {
                signed.put(canonical(lower), headers.getFirst(name));
            }
        }
        return sign.equals(MLHttpUtils.Sign(params, signed, appKey));
    }

    /** "x-app-id" -> "X-App-Id". */
    private static String canonical(String lower) {
        StringBuilder sb = new StringBuilder();
        for (String part : lower.split("-")) {
            if (sb.length() > 0) {
                sb.append('-');
            }
            if (!part.isEmpty()) {
                sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        return sb.toString();
    }

    private static Map<String, String> parse(String form) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<String, String>();
        if (form == null) {
            return map;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, String msg, JSONObject data) throws IOException {
        String body;
        try {
            body = new JSONObject().put("result", code).put("msg", msg)
                    .put("data", data == null ? new JSONObject() : data).toString();
        } catch (JSONException e) {
            body = "{\"result\":500,\"msg\":\"server error\",\"data\":{}}";
        }
        byte[] bytes = body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
