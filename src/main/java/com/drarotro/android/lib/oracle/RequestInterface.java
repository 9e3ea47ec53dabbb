/*
 * Shared view of RequestForm and RequestFile: the Volley request plus its captured response status
 * and headers.
 */
package com.drarotro.android.lib.oracle;

import com.android.volley.Request;

import java.util.Map;

public interface RequestInterface
{
    int getStatus();

    void setStatus(int status);

    Request getRequest();

    Map<String, String> getResponseHeaders();
}
