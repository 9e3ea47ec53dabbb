/*
 * Exposes a wrapped Volley Request together with its response headers and a status code that can
 * be read and set.
 */
package drarotro.lib.oracle.interfaces;

import com.android.volley.Request;

import java.util.Map;

public interface RequestInterface
{
    Map<String, String> getResponseHeaders();

    void setStatus(int status);

    int getStatus();

    Request getRequest();
}
