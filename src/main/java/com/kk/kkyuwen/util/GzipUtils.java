/*
 * Detects gzip-encoded HTTP answers and inflates a Volley response body to a string. The two calls
 * are independent: isGzipped only reads the headers, while decompress assumes gzip and returns
 * null when inflating fails.
 */
package com.kk.kkyuwen.util;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Gzip answers: whether the headers say so, and the body as text.
 */
public class GzipUtils {

    /**
     * Matches the header name in any case and looks for "gzip" anywhere in the lower-cased value,
     * so "GZIP" and "x-gzip" both count; a null map or a null value counts as not gzipped.
     */
    public static boolean isGzipped(Map<String, String> headers) {
        if (headers == null) {
            return false;
        }
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if ("Content-Encoding".equalsIgnoreCase(e.getKey()) && e.getValue() != null
                    && e.getValue().toLowerCase().contains("gzip")) {
                return true;
            }
        }
        return false;
    }

    /** The body unzipped and decoded with the Content-Type charset; null when it isn't gzip. */
    public static String decompress(NetworkResponse response) {
        // Bytes without the gzip header, a truncated stream or an unknown charset name all raise
        // IOException, and each of them yields null.
        try {
            GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(response.data));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            // The charset comes from the response's Content-Type header, falling back to UTF-8
            // when none is named.
            return out.toString(HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (IOException e) {
            return null;
        }
    }
}
