/*
 * A string map of request parameters whose constructor and with() allow chained calls, as in new
 * ApiParams("a", "1").with("b", "2").
 */
package com.syronia.Crowdsourcing.net;

import java.util.HashMap;

/**
 * 请求参数
 */
public class ApiParams extends HashMap<String, String> {

    public ApiParams(String key, String value) {
        put(key, value);
    }

    public ApiParams with(String key, String value) {
        put(key, value);
        return this;
    }
}
