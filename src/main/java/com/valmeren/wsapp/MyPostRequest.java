/*
 * Volley string request whose form body is the map passed to the constructor; Volley reads it
 * through getParams when it encodes the body.
 */
package com.valmeren.wsapp;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

// Petición de Volley que envía params como formulario
public class MyPostRequest extends StringRequest {
    private Map<String, String> params;

    public MyPostRequest(Map<String, String> params, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        // A null or empty map gives a request with no body.
        return this.params;
    }
}
