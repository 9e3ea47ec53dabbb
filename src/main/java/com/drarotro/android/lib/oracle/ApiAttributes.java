/*
 * Declares HTTP endpoints as annotated methods, together with the annotation types that describe
 * them and shared request settings. Binder builds a proxy for this interface and passes each
 * call's method and parameter annotations to its BindComplete callback, which decides how to send
 * the request. Every endpoint takes a ResultInterface as its first argument, and Binder finds that
 * argument by type. Every endpoint returns the Rest that the proxy creates.
 */
package com.drarotro.android.lib.oracle;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.HashMap;

public interface ApiAttributes
{
    String ROUTE = "http://";

    boolean CERTIFY = false;

    /**
     * RequestForm passes this to Volley's DefaultRetryPolicy as the maximum retry count, so zero
     * means one attempt only.
     */
    int RETRIES = 0;

    /**
     * Passed to DefaultRetryPolicy as the initial timeout in milliseconds, which is 20 seconds.
     */
    int TIMEOUT = 20000;

    /**
     * Only the queryMap parameter is annotated, so Binder's argument map holds just that argument;
     * the unannotated ResultInterface reaches the callback separately.
     */
    @GET("https://maps.googleapis.com/maps/api/distancematrix/json")
    Rest calculate(ResultInterface result, @QUERYMAP HashMap<String, String> queryMap);

    @GET("https://maps.googleapis.com/maps/api/geocode/json")
    Rest reverse(ResultInterface result, @QUERYMAP HashMap<String, String> queryMap);

    @GET("https://maps.googleapis.com/maps/api/place/nearbysearch/json")
    Rest search(ResultInterface result, @QUERYMAP HashMap<String, String> queryMap);


    @GET("https://api.cedarmaps.com/v1/geocode/cedarmaps.streets/{}.json?access_token={}")
    Rest searchCedar(ResultInterface result, @REPLACE String query, @REPLACE String token);

    @GET("https://api.cedarmaps.com/v1/geocode/cedarmaps.streets/{},{}.json?access_token={}")
    Rest reverseCedar(ResultInterface result, @REPLACE String latitude, @REPLACE String longitude, @REPLACE String token);

    @POST("https://api.cedarmaps.com/v1/token")
    Rest getAccessToken(ResultInterface result, @QUERYMAP HashMap<String, String> queryMap);

    /**
     * Every annotation here has RUNTIME retention, which is what lets Binder read it through
     * reflection while a call is running.
     */
    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    @interface REPLACE
    {
    }

    /**
     * The value holds the full request URL.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface GET
    {
        String value();
    }

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface POST
    {
        String value();
    }

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface PUT
    {
        String value();
    }

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface DELETE
    {
        String value();
    }

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface JSONHEADER
    {
    }

    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    @interface MULTIPART
    {
    }

    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    @interface FORM
    {
    }

    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    @interface QUERY
    {
        String value();
    }

    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    @interface QUERYMAP
    {
    }

    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    @interface JSON
    {
    }
}
