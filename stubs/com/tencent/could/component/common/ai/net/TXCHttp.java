// Small working replacement of the outside networking library, written from the project's callers.
package com.tencent.could.component.common.ai.net;

import com.tencent.could.component.common.ai.eventreport.entry.NetWorkParam;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/** Sends one HTTP(S) request on a worker thread and reports the answer to a listener. */
public class TXCHttp {

    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int READ_TIMEOUT_MS = 10000;

    /**
     * Sends the request on a new daemon thread, trying up to {@code getRetryTimes()} times in all
     * (at least once). The listener, which may be null, is called on that thread.
     */
    public static void sendRequest(final NetWorkParam param, final IJsonDataListener listener) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                String error = "no request made";
                int tries = Math.max(1, param.getRetryTimes());
                for (int i = 0; i < tries; i++) {
                    try {
                        String body = execute(param);
                        if (listener != null) {
                            listener.onSuccess(body);
                        }
                        return;
                    } catch (IOException e) {
                        error = e.getClass().getSimpleName() + ": " + e.getMessage();
                    }
                }
                if (listener != null) {
                    listener.onFailed(error);
                }
            }
        }, "TXCHttp");
        worker.setDaemon(true);
        worker.start();
    }

    /** One try: returns the body of a 2xx answer, or throws with the status and body otherwise. */
    private static String execute(NetWorkParam param) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(param.getUrl()).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            HttpMethod method = param.getHttpMethod() == null ? HttpMethod.GET : param.getHttpMethod();
            conn.setRequestMethod(method.name());
            for (Map.Entry<String, String> h : param.getRequestHeaders().entrySet()) {
                // The connection sets Host itself from the URL.
                if (h.getKey() != null && h.getValue() != null && !"Host".equalsIgnoreCase(h.getKey())) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            String data = param.getRequestData();
            if (method == HttpMethod.POST && data != null) {
                byte[] body = data.getBytes(StandardCharsets.UTF_8);
                if (param.isGzip()) {
                    body = gzip(body);
                    conn.setRequestProperty("Content-Encoding", "gzip");
                }
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = conn.getResponseCode();
            if (code >= 200 && code < 300) {
                return readAll(conn.getInputStream());
            }
            throw new IOException("HTTP " + code + ": " + readAll(conn.getErrorStream()));
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
            gz.write(data);
        }
        return bos.toByteArray();
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream is = in) {
            return new String(is.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
