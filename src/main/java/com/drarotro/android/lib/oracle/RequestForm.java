/*
 * String request whose body, content type and headers are read from a Rest when Volley asks for
 * them, not when the request is built. The request uses a fixed timeout with no retries and skips
 * caching. When the response arrives, it records the response headers and status code for
 * RequestInterface.
 */
package com.drarotro.android.lib.oracle;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.request.StringRequest;

import java.util.Map;

class RequestForm extends StringRequest implements RequestInterface
{
    private Rest rest;

    private Map<String, String> headers;

    private int status;

    RequestForm(Rest rest)
    {
        super(rest.method, rest.url, rest, rest);
        this.rest = rest;
        // A backoff multiplier of 0 keeps the timeout at 20000 ms, and 0 retries means a single
        // attempt.
        setRetryPolicy(new DefaultRetryPolicy(ApiAttributes.TIMEOUT, ApiAttributes.RETRIES, 0.0f));
        setShouldCache(false);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError
    {
        // Returns the Rest's map directly, so headers added to the Rest before sending are
        // included.
        return rest.headers;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response)
    {
        headers = response.headers;
        status = response.statusCode;
        return super.parseNetworkResponse(response);
    }

    @Override
    public byte[] getBody() throws AuthFailureError
    {
        // getBytes() without a charset uses the platform default; a null body sends no body.
        return rest.body != null ?
                rest.body.getBytes()
                : null;
    }

    @Override
    public String getBodyContentType()
    {
        // Read from the Rest each time, so it must match the format of rest.body.
        return rest.contentType;
    }

    @Override
    public int getStatus()
    {
        // Stays 0 until a response has been parsed or setStatus is called.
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
    public Map<String, String> getResponseHeaders()
    {
        return headers;
    }
}
