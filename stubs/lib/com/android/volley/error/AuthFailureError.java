/*
 * Stand-in for the Volley Plus library (not served by any registry): the error that getHeaders and
 * getBody may throw.
 */
package com.android.volley.error;

import com.android.volley.NetworkResponse;

public class AuthFailureError extends VolleyError {

    /**
     * Volley also has a no-argument constructor; this stub has only this one.
     */
    public AuthFailureError(NetworkResponse response) {
        super(response);
    }
}
