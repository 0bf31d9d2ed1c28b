package com.bravano.vvportal.api;

import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * The answer to a server call: the response body with the request's parameter map (its X-NO and
 * X-TS key the decoding of an encrypted body), or the error.
 */
public interface ApiCallback {
    void onResponse(String response, Map<String, String> params);

    /**
     * This is declared to throw, so an implementation may let a failure while decoding the error
     * reach its caller.
     */
    void onError(Throwable error) throws UnsupportedEncodingException, JSONException;
}
