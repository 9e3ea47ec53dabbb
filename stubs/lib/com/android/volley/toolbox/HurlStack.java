/*
 * Stand-in for the Volley Plus library (not served by any registry): sends one request over
 * HttpURLConnection and reads the whole answer.
 */
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.error.AuthFailureError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HurlStack {

    // Indexed by Request.Method.
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};

    /**
     * Runs on a queue worker. The request's timeout is used for both connecting and reading; POST
     * and PUT carry the body, if any, with its content type. Any status comes back as a response.
     */
    public NetworkResponse performRequest(Request<?> request) throws IOException, AuthFailureError {
        // This takes only the request and returns a NetworkResponse, whereas Volley's takes extra
        // headers too and returns a lower-level HTTP response.
        HttpURLConnection connection = createConnection(new URL(request.getUrl()));
        connection.setConnectTimeout(request.getTimeoutMs());
        connection.setReadTimeout(request.getTimeoutMs());
        connection.setUseCaches(false);
        connection.setDoInput(true);
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        // A method number outside 0 to 3, such as PATCH, fails here with an index error, while
        // Volley's HurlStack sends it.
        connection.setRequestMethod(METHODS[request.getMethod()]);

        if (request.getMethod() == Request.Method.POST || request.getMethod() == Request.Method.PUT) {
            byte[] body = request.getBody();
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", request.getBodyContentType());
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
        }

        int statusCode = connection.getResponseCode();
        if (statusCode == -1) {
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }

        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if (header.getKey() != null) {
                headers.put(header.getKey(), header.getValue().get(0));
            }
        }

        InputStream in;
        try {
            in = connection.getInputStream();
        } catch (IOException e) {
            // 4xx and 5xx answers come on the error stream.
            in = connection.getErrorStream();
        }

        return new NetworkResponse(statusCode, read(in), headers);
    }

    protected HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());
        return connection;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            try {
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, count);
                }
            } finally {
                in.close();
            }
        }
        return bytes.toByteArray();
    }
}
