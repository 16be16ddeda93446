// Replacement for the networking library's POST request: it posts the body with
// HttpURLConnection on a background thread and calls the listener on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ANRequest {
    private final String url;
    private String contentType = "application/octet-stream";
    private byte[] body = new byte[0];

    public ANRequest(String url) {
        this.url = url;
    }

    public ANRequest setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public ANRequest addByteBody(byte[] body) {
        this.body = body;
        return this;
    }

    /**
     * The tag is dropped here, so a request cannot be cancelled by tag as it can in the library.
     */
    public ANRequest setTag(Object tag) {
        return this;
    }

    /**
     * Priority is ignored here: each request starts at once on its own thread, while the library
     * queues requests by priority.
     */
    public ANRequest setPriority(Priority priority) {
        return this;
    }

    public ANRequest build() {
        return this;
    }

    public void getAsString(StringRequestListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
                int code = connection.getResponseCode();
                boolean ok = code >= 200 && code < 300;
                String text = read(ok ? connection.getInputStream() : connection.getErrorStream());
                if (ok) {
                    main.post(() -> listener.onResponse(text));
                } else {
                    main.post(() -> listener.onError(new ANError(code, text, "responseFromServerError")));
                }
            } catch (IOException e) {
                main.post(() -> listener.onError(new ANError(0, null, "connectionError")));
            }
        }, "AndroidNetworking").start();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            stream.transferTo(bytes);
            return bytes.toString(StandardCharsets.UTF_8);
        }
    }
}
