/*
 * Stand-in for the Volley Plus library (not served by any registry): the timeout of a request and
 * how often a timed-out request is sent again.
 */
package com.android.volley;

import com.android.volley.error.VolleyError;

public class DefaultRetryPolicy {

    private int currentTimeoutMs;
    private int currentRetryCount;
    private final int maxNumRetries;
    private final float backoffMultiplier;

    /**
     * Volley also has a no-argument constructor with the 2500 ms, one-retry defaults; this stub
     * lacks it.
     */
    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.currentTimeoutMs = initialTimeoutMs;
        this.maxNumRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    public int getCurrentTimeout() {
        return currentTimeoutMs;
    }

    /**
     * Counts one more attempt and grows the timeout by the multiplier; throws the error once the
     * retries are used up.
     */
    public void retry(VolleyError error) throws VolleyError {
        currentRetryCount++;
        currentTimeoutMs += (int) (currentTimeoutMs * backoffMultiplier);
        if (currentRetryCount > maxNumRetries) {
            throw error;
        }
    }
}
