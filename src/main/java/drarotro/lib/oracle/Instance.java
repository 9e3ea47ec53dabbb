/*
 * Keeps one process-wide Volley RequestQueue, built over the HurlStack that SSL.generate returns,
 * and adds every request to it.
 */
package drarotro.lib.oracle;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

public class Instance {

    private static Instance instance;
    private Context context;
    private RequestQueue queue;

    /**
     * The first caller's context is kept for the life of the process and later contexts are
     * ignored; synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized Instance getInstance(Context context) {
        if (instance == null) {
            instance = new Instance(context);
        }

        return instance;
    }

    private Instance(Context context) {
        this.context = context;
        queue = getRequestQueue();

    }

    private RequestQueue getRequestQueue() {
        try {
            if (queue == null) {
                // If creation throws, queue stays null and creation is tried again on the next
                // call; add then fails inside its own try and only logs.
                queue = Volley.newRequestQueue(context.getApplicationContext(), addCertificate());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return queue;
    }

    private HurlStack addCertificate() {
        return SSL.generate(context);
    }

    /**
     * Adding never throws to the caller, so a request that fails to queue is simply dropped with a
     * logged trace.
     */
    public void add(Request request) {
        try {
            getRequestQueue().add(request);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
