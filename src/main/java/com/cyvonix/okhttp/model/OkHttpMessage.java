/*
 * Holds a URL and query parameters in insertion order; re-adding a name replaces its value.
 */
package com.cyvonix.okhttp.model;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Data;

@Data
public class OkHttpMessage {
    private String url;
    private final Map<String, String> queries = new LinkedHashMap<>();

    public void addQuery(String name, String value) {
        queries.put(name, value);
    }
}
