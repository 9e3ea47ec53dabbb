/*
 * Stand-in for the Volley Plus library (not served by any registry): a failed request, with the
 * server's answer when there was one.
 */
package com.android.volley.error;

import com.android.volley.NetworkResponse;

public class VolleyError extends Exception {

    /**
     * Null when no answer came back (no connection, timeout).
     */
    public final NetworkResponse networkResponse;

    /**
     * This stub has no message constructor, unlike Volley's VolleyError(String).
     */
    public VolleyError(NetworkResponse response) {
        this.networkResponse = response;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        this.networkResponse = null;
    }
}
