/*
 * Builds signed requests to the SDK server and sends them with HttpURLConnection. A caller takes
 * getHeaderParams, adds X-App-Sign from Sign over the same params and headers, then calls sendPost
 * or httpGet. Both of these go through request, which writes an optional form body and reads the
 * whole reply as UTF-8. I/O failures never throw to the caller: the error text comes back in place
 * of the reply, so callers must be ready to parse it as one.
 */
package com.melredor.sdk.utils;

import com.melredor.sdk.MLSDK;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The SDK's signed requests to its server. A transport failure gives a text starting with
 * "sdkerror1" instead of a reply.
 */
public class MLHttpUtils {

    /**
     * The headers every request carries; the caller adds "X-App-Sign".
     */
    public static Map<String, String> getHeaderParams() {
        // A new map on each call, so the caller may add the sign to it.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-App-Id", String.valueOf(MLSDK.getInstance().getAppID()));
        // Milliseconds since the epoch, which go into the signature. The sign must therefore be
        // made from this same header map and not from a fresh one.
        headers.put("X-App-Time", String.valueOf(System.currentTimeMillis()));
        return headers;
    }

    /**
     * MD5 (lower-case hex) of the params and headers sorted by name as "k=v" joined with "&",
     * followed by the app key. A null value counts as empty; "X-App-Sign" is left out.
     */
    public static String Sign(Map<String, String> params, Map<String, String> headers, String appKey) {
        // TreeMap orders keys by String comparison, which fixes the sequence of the signed text. A
        // header with the same name as a param replaces the param's value. Example: params {b=2,
        // a=1} with header X-App-Id=7 give "X-App-Id=7&a=1&b=2", because upper-case letters sort
        // before lower-case ones, and then the app key is appended.
        TreeMap<String, String> all = new TreeMap<String, String>(params);
        all.putAll(headers);
        // Dropped so that a header map already holding a sign produces the same result as one
        // without it.
        all.remove("X-App-Sign");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : all.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue() == null ? "" : entry.getValue());
        }
        sb.append(appKey);
        try {
            StringBuilder hex = new StringBuilder();
            // getInstance can throw for an unknown algorithm and getBytes for an unknown charset.
            // Both are wrapped below as unchecked.
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"))) {
                // Formatter prints a negative byte as its unsigned value, so -1 becomes "ff" and
                // every byte gives exactly two digits.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Posts the params form-encoded; null values are sent empty.
     */
    public static String sendPost(String url, Map<String, String> params, Map<String, String> headers) {
        StringBuilder body = new StringBuilder();
        try {
            // Field order follows the map's iteration. The signature is computed from a sorted
            // copy, so it does not depend on this order.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append("&");
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
                        .append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            // Only an unsupported charset can land here; it is reported in the same text form as a
            // transport failure.
            return "sdkerror1:" + e.getMessage();
        }
        return request("POST", url, body.toString(), headers);
    }

    public static String httpGet(String url, Map<String, String> headers) {
        return request("GET", url, null, headers);
    }

    private static String request(String method, String url, String body, Map<String, String> headers) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds each for connect and read. A timeout raises an IOException and so
            // becomes the error text.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(method);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Only sendPost supplies a body; httpGet passes null, so GET sends no content type and
            // no output.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            // Getting the response code sends the request. From status 400 up the error stream is
            // read, so a server error body comes back like a normal reply. getErrorStream may be
            // null, which leaves the reply empty.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = stream.read(buffer)) != -1; ) {
                        reply.write(buffer, 0, n);
                    }
                }
            }
            return reply.toString("UTF-8");
        } catch (IOException e) {
            return "sdkerror1:" + e.getMessage();
        }
    }
}
