/*
 * Builds a query string by appending name=value pairs to a base, with & between pairs and nothing
 * before the first; values go in as given, unencoded.
 */
package com.elnevan.patient.api;

import java.io.Serializable;

/***
 * http请求的参数串
 */
public class RequestString implements Serializable {
    private final StringBuilder builder;
    int count;

    public RequestString(String baseUrl) {
        builder = new StringBuilder();
        builder.append(baseUrl);
    }

    public RequestString() {
        this("");
    }

    /**
     * Example: base "a?" then ("x","1") and ("y",2) gives a?x=1&y=2.
     */
    public void addParam(String id, String value) {
        if (count != 0)
            builder.append("&");
        count++;
        builder.append(id).append("=").append(value);
    }

    public void addParam(String id, long value) {
        addParam(id, String.valueOf(value));
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
