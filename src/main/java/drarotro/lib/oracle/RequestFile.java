/*
 * A Volley multipart request that takes its method, url and listeners from a Rest, which receives
 * both success and error callbacks. It records the status code and response headers of a
 * successful response so that Rest can read them through RequestInterface.
 */
package drarotro.lib.oracle;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.request.SimpleMultiPartRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import drarotro.lib.oracle.interfaces.RequestInterface;

/*
 * Sends files and string parameters as a multipart request.
 */
class RequestFile extends SimpleMultiPartRequest implements RequestInterface{

    private Map<String, String> headers;
    private int status;
    private Rest rest;

    /**
     * Each File value becomes a file part by its absolute path; every other value goes through
     * String.valueOf, so a null becomes the text "null".
     */
    RequestFile(Rest rest, HashMap<String, Object> files) {
        super(rest.method, rest.url, rest, rest);
        this.rest = rest;

        for (String key : files.keySet()) {
            Object object = files.get(key);
            if (object instanceof File) {
                addFile(key, ((File) object).getAbsolutePath());
            } else {
                addStringParam(key, String.valueOf(object));
            }
        }
        setShouldCache(false);

    }


    @Override
    public Map<String, String> getHeaders() {
        // Read by Volley when the request is sent, which is after Rest has filled its headers; the
        // constructor runs before they are set.
        return rest.headers;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Status and headers are only recorded when the response parses; on the error path status
        // stays 0 here until Rest.onErrorResponse sets it.
        status = response.statusCode;
        headers = response.headers;
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map<String, String> getResponseHeaders() {
        // Null until a successful response has been parsed.
        return headers;
    }

    @Override
    public Request getRequest() {
        return this;
    }
}
