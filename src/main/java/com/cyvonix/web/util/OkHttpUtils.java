/*
 * Sends GETs through one shared client, returning the raw response and rethrowing I/O failures
 * unchecked.
 */
package com.cyvonix.web.util;

import com.cyvonix.okhttp.model.OkHttpMessage;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class OkHttpUtils {
    private static final OkHttpClient client = new OkHttpClient();

    // A GET of the url with the query parameters URL-encoded
    public static Response execute(OkHttpMessage message) {
        HttpUrl.Builder url = HttpUrl.get(message.getUrl()).newBuilder();
        message.getQueries().forEach(url::addQueryParameter);
        try {
            // The caller must close the returned Response; a non-2xx status comes back as a
            // response, not an exception.
            return client.newCall(new Request.Builder().url(url.build()).build()).execute();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }
}
