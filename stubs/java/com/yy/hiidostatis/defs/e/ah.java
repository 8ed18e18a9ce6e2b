package com.yy.hiidostatis.defs.e;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Hiido SDK's event properties (no statistics service here): a plain map.
 */
public class ah {
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public void a(String key, String value) {
        values.put(key, value);
    }
}
