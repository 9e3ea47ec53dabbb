/*
 * Declares a set of runtime-visible annotations for describing HTTP endpoints, plus a few shared
 * request constants and the endpoints themselves. Method annotations give the verb and URL,
 * parameter annotations mark how each argument enters the request, and every endpoint takes a
 * ResultInterface and returns a Rest. Because retention is RUNTIME, whatever turns these
 * declarations into requests can read them through reflection.
 */
package drarotro.lib.oracle.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.HashMap;

import drarotro.lib.oracle.Rest;

public interface ApiAttributes
{

    /**
     * Marks an argument that fills a "{}" placeholder in the URL. In the endpoints below, each URL
     * has exactly as many "{}" placeholders as it has REPLACE parameters.
     */
    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    @interface REPLACE {}

    /**
     * Carries the name under which the annotated argument is sent.
     */
    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    @interface QUERY {
        String value();
    }

    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    @interface FORM {}

    /**
     * Marks a map argument whose entries are sent as key-value pairs. It is used below for both
     * GET and POST endpoints.
     */
    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    @interface QUERYMAP {}

    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    @interface JSON {}

    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    @interface MULTIPART {}

    /**
     * Fields in an interface are implicitly public, static and final, so these act as shared
     * constants for anything that implements or reads the interface.
     */
    int RETRIES = 0;
    int TIMEOUT = 60000;
    boolean CERTIFY = true;
    String ROUTE = "http://";

    /**
     * Each verb annotation holds the complete URL, scheme included, rather than a path relative to
     * ROUTE.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface GET {
        String value();
    }

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface POST {
        String value();
    }

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface PUT {
        String value();
    }

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface DELETE {
        String value();
    }

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface JSONHEADER {}

    /**
     * The map-related endpoints pass all of their query values through a single map, so callers
     * must put every required key into it.
     */
    @GET("https://maps.googleapis.com/maps/api/place/nearbysearch/json")
    Rest search (ResultInterface result, @QUERYMAP HashMap<String, String> _GET);

    @GET("https://maps.googleapis.com/maps/api/geocode/json")
    Rest reverse (ResultInterface result, @QUERYMAP HashMap<String, String> _GET);

    @GET("https://maps.googleapis.com/maps/api/distancematrix/json")
    Rest calculate(ResultInterface result, @QUERYMAP HashMap<String, String> _GET);

    /**
     * Both arguments fill the two placeholders, the search text and then the token, so the
     * parameter order must match the placeholder order in the URL.
     */
    @GET("http://api.cedarmaps.com/v1/geocode/cedarmaps.streets/{}.json?access_token={}")
    Rest searchCedar(ResultInterface result, @REPLACE String string, @REPLACE String accessToken);

    /**
     * Three placeholders are filled by lat, lng and accessToken, which makes the path segment
     * "lat,lng".
     */
    @GET("http://api.cedarmaps.com/v1/geocode/cedarmaps.streets/{},{}.json?access_token={}")
    Rest reverseCedar(ResultInterface result, @REPLACE String lat, @REPLACE String lng, @REPLACE String accessToken);

    @POST("http://api.cedarmaps.com/v1/token")
    Rest getAccessToken(ResultInterface result, @QUERYMAP HashMap<String, String> _POST);
}
