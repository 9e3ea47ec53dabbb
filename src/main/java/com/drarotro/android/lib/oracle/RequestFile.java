/*
 * Multipart Volley request built from a Rest, which supplies the method, URL, headers and both
 * listeners. Each map entry becomes a file part when its value is a File and a string part
 * otherwise. When the response arrives, parseNetworkResponse records its headers and status code,
 * which are then exposed through RequestInterface.
 */
package com.drarotro.android.lib.oracle;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.request.SimpleMultiPartRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

class RequestFile extends SimpleMultiPartRequest implements RequestInterface
{

    private Rest rest;

    private Map<String, String> headers;

    private int status;

    RequestFile(Rest rest, HashMap<String, Object> map)
    {
        // Rest is passed as both the success listener and the error listener.
        super(rest.method, rest.url, rest, rest);
        this.rest = rest;
        for (String key : map.keySet())
        {
            Object file = map.get(key);
            if (file instanceof File)
                addFile(key, ((File) file).getAbsolutePath());
            else addStringParam(key, String.valueOf(file));
        }
        // Unlike RequestForm, no retry policy is set here; only caching is turned off.
        setShouldCache(false);
    }

    @Override
    public Map<String, String> getHeaders()
    {
        // Returns the Rest's map itself, so changes made to it before the queue sends the request
        // are included.
        return rest.headers;
    }

    @Override
    public int getStatus()
    {
       return status;
    }

    @Override
    public void setStatus(int status)
    {
        this.status = status;
    }

    @Override
    public Request getRequest()
    {
        return this;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response)
    {
        // Headers and status are captured before the superclass parses the body, so they are set
        // by the time the listener runs.
        headers = response.headers;
        status = response.statusCode;
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map<String, String> getResponseHeaders()
    {
        // Null until a response has been parsed.
        return headers;
    }

}
