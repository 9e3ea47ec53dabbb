/*
 * Process-wide holder of one Volley RequestQueue. getInstance creates the single instance on first
 * use, and the constructor builds the queue from the application context. add hands each request
 * to that queue, building the queue again if it is still missing.
 */
package com.drarotro.android.lib.oracle;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

public class Instance
{
    private static Instance instance;
    private Context context;
    private RequestQueue queue;

    /**
     * Synchronized so two threads cannot create two instances; only the first caller's context is
     * kept, and later contexts are ignored.
     */
    public synchronized static Instance getInstance(Context context)
    {
        if (instance == null)
            instance = new Instance(context);
        return instance;
    }

    private Instance(Context context)
    {
        this.context = context;
        queue = getRequestQueue();
    }

    private RequestQueue getRequestQueue()
    {
        try
        {
            // The application context is used so the queue does not hold on to an activity.
            if (queue == null)
                queue = Volley.newRequestQueue(context.getApplicationContext(), addCertificate());
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
        return queue;
    }

    /**
     * If the queue cannot be obtained or add fails, the error is printed and the request is
     * dropped without notice.
     */
    public void add(Request request)
    {
        try
        {
            getRequestQueue().add(request);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    private HurlStack addCertificate()
    {
        return null;
    }

}
