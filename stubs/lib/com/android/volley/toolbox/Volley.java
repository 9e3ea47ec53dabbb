/*
 * Stand-in for the Volley Plus library (not served by any registry): makes the request queue.
 */
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

public class Volley {

    /**
     * Returns a started queue that sends through the given stack. The context is not needed here:
     * this stand-in keeps no disk cache.
     */
    public static RequestQueue newRequestQueue(Context context, HurlStack stack) {
        return new RequestQueue(stack);
    }
}
