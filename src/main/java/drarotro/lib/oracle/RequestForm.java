/*
 * A Volley string request whose method, url, body, content type and headers are all read from a
 * Rest, which also listens for its result. It records the status code and response headers for
 * Rest to read, taking the status from a successful response or, on failure, from the error's
 * network response. The body and headers are pulled at send time, after Rest has computed them.
 */
package drarotro.lib.oracle;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;

import java.util.Map;

import drarotro.lib.oracle.interfaces.RequestInterface;

class RequestForm extends StringRequest implements RequestInterface{

    private Map<String, String> headers;
    private int status;
    private final Rest rest;

    RequestForm(Rest rest) {
        super(rest.method, rest.url, rest, rest);
        this.rest = rest;
        setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0)); // timeout 60 seconds, no retries
        setShouldCache(false);

    }


    @Override
    public Map<String, String> getHeaders()  {
        return rest.headers;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        status = response.statusCode;
        headers = response.headers;
        return super.parseNetworkResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        // deliverError and parseNetworkError may both see the same error, so the status <= 0 guard
        // keeps the first non-zero code and never overwrites one already recorded.
        if(status <=0 && error!=null && error.networkResponse!=null && error.networkResponse.statusCode!=0){
            status = error.networkResponse.statusCode;
        }

        super.deliverError(error);
    }


    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        if(status <=0 && volleyError!=null && volleyError.networkResponse!=null && volleyError.networkResponse.statusCode!=0){
            status = volleyError.networkResponse.statusCode;
        }

        return super.parseNetworkError(volleyError);
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // A null body means nothing is written, which is the case for GET and for calls with no
        // JSON argument.
        if (rest.body != null)
            return rest.body.getBytes();
        else
            return null;
    }


    @Override
    public String getBodyContentType() {
        // Either JSON or form-urlencoded, as chosen by Rest.setContent.
        return rest.contentType;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public Map<String, String> getResponseHeaders() {
        // Null until a successful response has been parsed; Rest reads the Authorization entry
        // from here.
        return headers;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public Request getRequest() {
        return this;
    }
}
