package com.kk.kkyuwen.util;

import android.net.Uri;

/**
 * Adds a query parameter to a URL, with "?" or "&" as the URL needs and the value encoded.
 */
public class UrlBuilder {

    public static String appendParam(String url, String key, String value) {
        String sep = url.indexOf('?') < 0 ? "?" : (url.endsWith("?") || url.endsWith("&") ? "" : "&");
        return url + sep + key + "=" + (value == null ? "" : Uri.encode(value));
    }
}
