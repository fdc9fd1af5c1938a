/*
 * Sends one form-encoded POST with ten-second connect and read limits and returns the body as
 * UTF-8 text. It blocks on the network, which Android forbids on the main thread, so it belongs in
 * background work.
 */
package com.tellerel.sdk2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class HttpUtils {
    private HttpUtils() {
    }

    /** 以表单方式 POST, 返回响应内容 */
    public static String post(String url, Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        // Pairs are joined in the map's iteration order, so {a=1, b=x y} gives a=1&b=x+y.
        // String.valueOf turns a null value into the text null.
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Both limits are in milliseconds; when one runs out, a SocketTimeoutException surfaces as
        // the method's IOException.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Closing the stream completes the request body before the response is read.
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // For status 400 and above, getInputStream throws, so a server error arrives as an
        // IOException rather than as a returned body.
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) != -1; ) {
                buffer.write(chunk, 0, n);
            }
            // All bytes are gathered before decoding, so a multi-byte character split across two
            // chunks still decodes correctly.
            return buffer.toString("UTF-8");
        } finally {
            // Runs after both a successful read and a failed one.
            conn.disconnect();
        }
    }
}
