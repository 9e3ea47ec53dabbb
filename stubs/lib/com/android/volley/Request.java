/*
 * Stand-in for the Volley Plus library (not served by any registry): the base of a request, with
 * the members that drarotro/lib/oracle uses. A RequestQueue sends it and hands back its answer.
 */
package com.android.volley;

import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;

import java.util.Collections;
import java.util.Map;

public abstract class Request<T> {

    /**
     * Only GET to DELETE exist here; Volley also numbers DEPRECATED_GET_OR_POST (-1), HEAD,
     * OPTIONS, TRACE and PATCH.
     */
    public interface Method {
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
    }

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    // Volley's default: 2.5 seconds, one retry, the timeout doubling on the retry.
    private DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 1, 1f);
    private volatile boolean canceled;

    public Request(int method, String url, Response.ErrorListener listener) {
        this.method = method;
        this.url = url;
        this.errorListener = listener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.emptyMap();
    }

    /**
     * Sent only with POST and PUT; null sends no body.
     */
    public byte[] getBody() throws AuthFailureError {
        return null;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    public Request<?> setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public DefaultRetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public int getTimeoutMs() {
        return retryPolicy.getCurrentTimeout();
    }

    /**
     * This stand-in keeps no response cache: every request goes to the network.
     */
    public final Request<?> setShouldCache(boolean shouldCache) {
        return this;
    }

    /**
     * A canceled request gets no answer: neither its response nor its error is delivered.
     */
    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Called on a worker thread with a 2xx response.
     */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    /**
     * Called on a worker thread before an error is delivered.
     */
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        return volleyError;
    }

    /**
     * Called on the main thread.
     */
    protected abstract void deliverResponse(T response);

    /**
     * Called on the main thread.
     */
    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }
}
