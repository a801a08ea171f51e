/*
 * Sends POST and GET requests through one Volley queue, created on first use with the application
 * from App.getsInstance. The response handler acts as both the success and the error listener.
 * Every request skips Volley's cache and carries the handler's tag.
 */
package com.syronia.Crowdsourcing.net;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syronia.Crowdsourcing.App;

import java.util.Map;

/**
 * 全局唯一的 Volley 请求队列
 */
public class OKVolley {

    private static RequestQueue sRequestQueue;

    private static RequestQueue getRequestQueue() {
        if (sRequestQueue == null) {
            // Needs App.onCreate to have run first, since getsInstance is null before that.
            sRequestQueue = Volley.newRequestQueue(App.getsInstance());
        }
        return sRequestQueue;
    }

    public static void postWithoutCache(String url, final ApiParams params, ApiRespHandler<?> handler) {
        StringRequest request = new StringRequest(Request.Method.POST, url, handler, handler) {
            @Override
            protected Map<String, String> getParams() {
                // Volley reads this map when it builds the request body and sends it form-encoded.
                return params;
            }
        };
        addWithoutCache(request, handler);
    }

    public static void getWithoutCache(String url, ApiRespHandler<?> handler) {
        addWithoutCache(new StringRequest(Request.Method.GET, url, handler, handler), handler);
    }

    private static void addWithoutCache(StringRequest request, ApiRespHandler<?> handler) {
        request.setShouldCache(false);
        request.setTag(handler.getTag());
        getRequestQueue().add(request);
    }
}
