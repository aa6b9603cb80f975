/*
 * Blocking form POST over HttpURLConnection. Parameters are URL-encoded in UTF-8 and sent with a
 * fixed length, and the reply is read back as UTF-8 text. Failures never throw to the caller; they
 * return marker strings. The connection is disconnected in finally on every path.
 */
package com.lorlaren.granity.app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 同步表单 POST，须在子线程调用
 */
public class PostHttp {

    /**
     * 返回响应内容；HTTP 状态不是 200 时返回 "err" 加状态码，连接失败时返回 ""
     */
    public static String submitPostData(String strUrlPath, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            byte[] data = getRequestData(params).getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(strUrlPath).openConnection();
            // Five seconds to connect and ten to read, so a stalled server ends as an IOException
            // and the empty-string result.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The byte count is known in advance, so the body streams without buffering and
            // Content-Length equals data.length.
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // For example, a 404 reply returns "err404". Callers must tell these markers apart
                // from a real body.
                return "err" + code;
            }
            return readStream(conn.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String getRequestData(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The separator goes before every pair but the first, and pairs follow the map's
            // iteration order. For example, a=1 and b="x y" give a=1&b=x+y.
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        // read returns -1 only at end of stream. A partial read is copied by its actual length.
        while ((len = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, len);
        }
        in.close();
        // Bytes are gathered first and decoded once, so a multibyte character split across two
        // reads still decodes correctly.
        return bytes.toString("UTF-8");
    }
}
