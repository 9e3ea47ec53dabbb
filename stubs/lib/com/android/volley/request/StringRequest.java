/*
 * Stand-in for the Volley Plus library (not served by any registry): a request whose answer is
 * read as text.
 */
package com.android.volley.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

public class StringRequest extends Request<String> {

    private final Response.Listener<String> listener;

    /**
     * Volley also has a three-argument constructor that sends GET; this stub lacks it.
     */
    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * Decoded with the charset of the Content-Type header, ISO-8859-1 when it names none (as
     * Volley does).
     */
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String charset = "ISO-8859-1";
        String contentType = response.headers.get("Content-Type");
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    charset = pair[1];
                }
            }
        }

        try {
            return Response.success(new String(response.data, charset));
        } catch (UnsupportedEncodingException e) {
            return Response.success(new String(response.data));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
