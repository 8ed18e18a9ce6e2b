/*
 * Builds signed request URLs for the lesson and book endpoints named by the path and parameter
 * constants. signedUrl appends the query pairs and collects their values plus API_EXTRA. sign
 * turns those values into text, sorts them, joins them with join and hashes the bytes with
 * AppUtils.toMd5Hex, and the result becomes the last query parameter. Key names are not part of
 * the signature, and the sorting makes it independent of the order in which pairs are passed.
 */
package com.kk.kkyuwen.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApiSigner {

    public static final String
            API_PREFIX = "",
            API_EXTRA = "",
            SIGN_PARAM = "sign",
            KEWEN_GET_PATH = "api/kewen/get.do",
            TEXT_ID_PARAM = "textId",
            KEWEN_COMMENT_PATH = "api/kewen/comment.do",
            KEWEN_ID_PARAM = "kewenId",
            NOTE_ID_PARAM = "noteId",
            CTYPE_PARAM = "ctype",
            KEWEN_EXPLAIN_PATH = "api/kewen/explain.do",
            EXPLAIN_KEWEN_ID_PARAM = "kewenId",
            BOOK_VERSION_ALL_PATH = "api/book/versionAll.do",
            PLATFORM_PARAM = "platform",
            SUPPORT_VERSION_PARAM = "supportVersion",
            BOOK_SEARCH_PATH = "api/book/search.do",
            KEYWORD_PARAM = "keyword",
            PAGE_ID_PARAM = "pageId";

    /** Host of the lesson API (API_PREFIX is blank); the app's other APIs are on it too. */
    public static final String API_HOST = "http://api.example/";

    /** API_HOST + path + "?k=v&..." + "&sign=" + sign of the values and API_EXTRA. */
    public static String signedUrl(String path, Object... keysAndValues) {
        StringBuilder url = new StringBuilder(API_HOST + API_PREFIX + path);
        // One slot per key/value pair plus a final slot for API_EXTRA. With an odd argument count
        // the last key has no value and the loop skips it. Keys and values are appended in their
        // toString form with no escaping.
        Object[] values = new Object[keysAndValues.length / 2 + 1];
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(keysAndValues[i]).append('=').append(keysAndValues[i + 1]);
            values[i / 2] = keysAndValues[i + 1];
        }
        values[values.length - 1] = API_EXTRA;
        // With no pairs the sign is the first parameter, as in path + "?sign=..."; with textId=5
        // the URL ends in "?textId=5&sign=" plus the hash of 5 and API_EXTRA.
        return url.append(keysAndValues.length == 0 ? '?' : '&').append(SIGN_PARAM).append('=')
                .append(sign(values)).toString();
    }

    public static String sign(Object... paramValues) {
        if (paramValues == null || paramValues.length < 1) {
            return "";
        }
        List<String> paramStringValues = new ArrayList<String>();
        for (Object param : paramValues) {
            paramStringValues.add(String.valueOf(param));
        }
        // The strings are sorted, not the pairs, so values ("b", "a") and ("a", "b") both sign as
        // "ab". A null value is signed as the text "null".
        Collections.sort(paramStringValues);
        String joinedParamValues = join(paramStringValues, "");
        // getBytes uses the platform default charset, so non-ASCII values are hashed in that
        // encoding.
        byte[] bytes = joinedParamValues.getBytes();
        return AppUtils.toMd5Hex(bytes);
    }

    public static String join(List<String> paramStringValues, String separator) {
        if (paramStringValues == null || paramStringValues.isEmpty()) {
            return "";
        }
        int size = paramStringValues.size();
        if (size == 1) {
            return paramStringValues.get(0);
        }
        // A null separator is treated as no separator.
        if (separator == null) {
            separator = "";
        }
        StringBuilder buffer = new StringBuilder();
        int i = 0;
        for (; i < size - 1; i++) {
            buffer.append(paramStringValues.get(i)).append(separator);
        }
        return buffer.append(paramStringValues.get(i)).toString();
    }
}
