/*
 * Stand-in for the Volley Plus library (not served by any registry): sends each added request on a
 * worker thread through the HurlStack, and delivers its answer or error on the main thread.
 */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.HurlStack;

import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {

    private final HurlStack stack;
    // Volley's four network dispatchers.
    private final ExecutorService dispatchers = Executors.newFixedThreadPool(4);
    private final Handler delivery = new Handler(Looper.getMainLooper());

    /**
     * This stub sends as soon as a request is added, while Volley's queue waits for start(), which
     * newRequestQueue calls.
     */
    public RequestQueue(HurlStack stack) {
        this.stack = stack;
    }

    public <T> Request<T> add(final Request<T> request) {
        dispatchers.execute(() -> dispatch(request));
        return request;
    }

    /**
     * A status outside 2xx becomes a VolleyError carrying the response; a failure without a
     * response becomes a VolleyError carrying its cause.
     */
    private <T> void dispatch(final Request<T> request) {
        if (request.isCanceled()) {
            return;
        }

        Response<T> response;
        try {
            NetworkResponse networkResponse = perform(request);
            if (networkResponse.statusCode < 200 || networkResponse.statusCode > 299) {
                // Every failure is a plain VolleyError here, whereas Volley raises subclasses such
                // as ServerError or TimeoutError, so instanceof checks on them never match.
                throw new VolleyError(networkResponse);
            }
            response = request.parseNetworkResponse(networkResponse);
        } catch (VolleyError error) {
            response = Response.error(request.parseNetworkError(error));
        } catch (Exception e) {
            response = Response.error(request.parseNetworkError(new VolleyError(e)));
        }

        final Response<T> result = response;
        delivery.post(() -> {
            if (request.isCanceled()) {
                return;
            }
            if (result.isSuccess()) {
                request.deliverResponse(result.result);
            } else {
                request.deliverError(result.error);
            }
        });
    }

    /**
     * A timed-out attempt is sent again while the retry policy allows it.
     */
    private NetworkResponse perform(Request<?> request) throws Exception {
        while (true) {
            try {
                return stack.performRequest(request);
            } catch (SocketTimeoutException e) {
                request.getRetryPolicy().retry(new VolleyError(e));
            }
        }
    }
}
