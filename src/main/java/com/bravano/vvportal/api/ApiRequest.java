package com.bravano.vvportal.api;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * A Volley string request that sends its parameter map as the form body.
 */
public class ApiRequest extends StringRequest {
    private final Map<String, String> params;

    public ApiRequest(int method, String url, Response.Listener<String> listener,
                      Response.ErrorListener errorListener, Map<String, String> params) {
        super(method, url, listener, errorListener);
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley form-encodes this map as the body of a POST or PUT; a null or empty map sends no
        // body.
        return params;
    }
}
