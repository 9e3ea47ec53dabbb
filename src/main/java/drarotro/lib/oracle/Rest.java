/*
 * Runs one HTTP call described by annotations. connect checks connectivity, then createRequest
 * derives from the method annotations and the annotated arguments the verb, the URL with its path
 * placeholders and query string, the content type, JSON body, form params and headers, wraps them
 * in a RequestForm or RequestFile, and queues it on the shared Instance. As the Volley listener,
 * it then checks each reply for an error payload that can trigger logout or onError; otherwise it
 * stores any Authorization response header as the new token and passes the raw string to onResult.
 * A Rest serves one request, because its fields are overwritten per call and read later by the
 * request object.
 */
package drarotro.lib.oracle;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import drarotro.Application;
import drarotro.instance.UserInstance;
import drarotro.lib.BaseActivity;
import drarotro.lib.oracle.interfaces.ApiAttributes;
import drarotro.lib.oracle.interfaces.RequestInterface;
import drarotro.lib.oracle.interfaces.ResultInterface;
import drarotro.lib.util.Printer;

@SuppressWarnings("unused")
public class Rest implements Response.Listener<String>, Response.ErrorListener {

    public static final Gson GSON = Application.GSON;

    private Context context;
    public ResultInterface callBack;
    /**
     * url, body, contentType, headers and method are package-private because RequestForm and
     * RequestFile read them when Volley sends.
     */
    String url;
    String body;
    String contentType;
    Map<String, String> headers;
    Map<String, String> params;
    int method;
    private Request request;
    private HashMap<Binder.BinderObject, Annotation[]> data;
    private RequestInterface requestForm;
    private Annotation[] annotations;

    public Rest(Context context) {
        this.context = context;
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void connect(final ResultInterface callBack, Annotation[] annotations, HashMap<Binder.BinderObject, Annotation[]> data) {

        // When offline, only onConnection is called: onBefore does not run, no fields are set and
        // nothing is queued, so request stays null.
        if (!isConnected(context)) {
            if (callBack != null)
                callBack.onConnection();
            return;
        }

        // These must be stored before createRequest, which reads annotations and data from the
        // fields.
        this.annotations = annotations;
        this.callBack = callBack;
        this.data = data;

        if (callBack != null) callBack.onBefore();

        this.request = createRequest().getRequest();
        Instance.getInstance(context).add(request);

    }

    /**
     * Defaults to GET when no verb annotation is present, and the first verb annotation in
     * declaration order wins, supplying the path template. Path placeholders are filled before the
     * "?" query is appended.
     */
    private RequestInterface createRequest() {
        StringBuilder builder = new StringBuilder();
        method = Request.Method.GET;
        String id = "GET";

        for (Annotation annotation : annotations) {
            if (annotation instanceof ApiAttributes.POST) {
                method = Request.Method.POST;
                id = "POST";
                builder.append(((ApiAttributes.POST) annotation).value());
                break;
            } else if (annotation instanceof ApiAttributes.PUT) {
                method = Request.Method.PUT;
                id = "PUT";
                builder.append(((ApiAttributes.PUT) annotation).value());
                break;
            } else if (annotation instanceof ApiAttributes.GET) {
                method = Request.Method.GET;
                id = "GET";
                builder.append(((ApiAttributes.GET) annotation).value());
                break;
            } else if (annotation instanceof ApiAttributes.DELETE) {
                method = Request.Method.DELETE;
                id = "DELETE";
                builder.append(((ApiAttributes.DELETE) annotation).value());
                break;
            }
        }

        checkReplacement(builder, data);
        checkQuery(builder, data);

        contentType = setContent(data, method, annotations);

        url = setUrl(builder.toString());

        // The request is built before body, params and headers are computed; RequestFile's
        // constructor only needs method and url, and the rest are read at send time.
        requestForm = createRequest(data);

        body = setBody(data, method);
        params = setParams(data);
        headers = setHeaders();

        // Shadows the params field and is used only as a log tag, such as "connect[POST]".
        String params = "connect[" + id + "]";
        String message = "(" + url + ") ";

        if (body != null) {
            message += body;
        }

        // the auth token is kept out of the log
        Map<String, String> loggedHeaders = new HashMap<>(headers);
        loggedHeaders.remove("Authorization");
        String head = contentType + " (" + GSON.toJson(loggedHeaders) + ")";

        Printer.print(params, message);
        Printer.print("header", head);

        return requestForm;

    }

    private String setUrl(String url) {
        if (!url.startsWith("http")) {
            return "http://" + url;
        }
        return url;
    }

    /**
     * A MULTIPART argument whose value is a HashMap produces a RequestFile; otherwise a
     * RequestForm. With several such arguments, HashMap iteration order decides which one is used.
     */
    private RequestInterface createRequest(HashMap<Binder.BinderObject, Annotation[]> data) {
        for (Binder.BinderObject binderObject : data.keySet()) {
            Annotation[] annotations = data.get(binderObject);
            for (Annotation annotation : annotations) {
                if (annotation instanceof ApiAttributes.MULTIPART) {
                    if(binderObject!=null && binderObject.getObject()!=null) {
                        if (binderObject.getObject() instanceof HashMap) {
                            return new RequestFile(this, (HashMap<String, Object>) binderObject.getObject());
                        }
                    }
                }
            }
        }

        return new RequestForm(this);
    }

    /**
     * QUERYMAP entries and QUERY arguments are appended as name=value, joined by "&", with the
     * values URL-encoded. Order follows HashMap iteration, e.g. "?page=2&q=a". Nothing is appended
     * when empty.
     */
    private static void checkQuery(StringBuilder builder, HashMap<Binder.BinderObject, Annotation[]> data) {
        StringBuilder query = new StringBuilder();
        Object object;
        if(data!=null) {
            for (Binder.BinderObject binderObject : data.keySet()) {
                Annotation[] annotations = data.get(binderObject);
                if(annotations!=null) {
                    for (Annotation annotation : annotations) {
                        if(binderObject!=null && binderObject.getObject()!=null) {
                            // Only QUERYMAP values are encoded; keys are appended as they are.
                            if (binderObject.getObject() instanceof HashMap && annotation instanceof ApiAttributes.QUERYMAP) {
                                if(((HashMap) binderObject.getObject())!=null) {
                                    HashMap<Object, Object> obj = (HashMap<Object, Object>) binderObject.getObject();
                                    for (Object value : obj.keySet()) {
                                        if (query.length() != 0) {
                                            query.append("&");
                                        }
                                        query.append(value).append("=").append(encode(obj.get(value)));
                                    }
                                }
                            } else {
                                object = binderObject.getObject();
                                if (annotation instanceof ApiAttributes.QUERY) {
                                    if (query.length() != 0) {
                                        query.append("&");
                                    }

                                    query.append(((ApiAttributes.QUERY) annotation).value())
                                            .append("=")
                                            .append(encode(object));
                                }
                            }
                        }
                    }
                }
            }
        }

        if (query.length() > 0)
            builder.append("?").append(query);

    }

    /**
     * UTF-8 support is required of every Java platform, so the fallback does not run in practice;
     * a null value encodes to "null".
     */
    private static String encode(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Fills placeholders from the left with String-valued REPLACE arguments in parameter order, so
     * "a/{}/b/{}" with REPLACE arguments "7" and "9" at positions 1 and 3 becomes "a/7/b/9". The
     * loop runs only while a literal "{}" remains, and each replacement spans from the first "{"
     * to the first "}". Arguments are cast to String, so a non-String REPLACE value throws.
     */
    private static void checkReplacement(StringBuilder builder, final HashMap<Binder.BinderObject, Annotation[]> data) {
        // Tracks unused arguments so each one fills exactly one placeholder.
        HashMap<Binder.BinderObject, Annotation[]> list = new HashMap<>(data);
        int tempCount = 0;
        while (builder.toString().contains("{}")) {

            ArrayList<Binder.BinderObject> objectArrayList = new ArrayList<>(data.keySet());
            Collections.sort(objectArrayList, (lhs, rhs) -> {
                return Double.compare(lhs.getPosition(), rhs.getPosition());
            });

            for (Binder.BinderObject binderObject : objectArrayList) {
                if (list.containsKey(binderObject)) {
                    Annotation[] annotations = data.get(binderObject);
                    for (Annotation annotation : annotations) {
                        if (annotation != null && annotation instanceof ApiAttributes.REPLACE) {
                            builder.replace(builder.indexOf("{"), builder.indexOf("}") + 1, (String) binderObject.getObject());
                            list.remove(binderObject);
                        }
                    }
                }
            }

            // Caps the loop at twelve passes, which ends it when more "{}" remain than REPLACE
            // arguments.
            if (tempCount++ > 10)
                break;
        }
    }

    /**
     * Uses the first FORM argument that is a HashMap; keys and values are cast to String, so other
     * types throw. With no such argument, an immutable empty map is returned.
     */
    private Map<String, String> setParams(HashMap<Binder.BinderObject, Annotation[]> data) {

        for (Binder.BinderObject binderObject : data.keySet()) {
            Annotation[] annotations = data.get(binderObject);
            for (Annotation annotation : annotations) {
                if(annotations!=null && binderObject!=null && binderObject.getObject() !=null) {
                    if (annotation instanceof ApiAttributes.FORM) {
                        if ((binderObject.getObject()) instanceof HashMap) {
                            Map<String, String> params = new HashMap<>();
                            HashMap<Object, Object> objectHashMap = (HashMap<Object, Object>) binderObject.getObject();
                            for (Object value : objectHashMap.keySet()) {
                                params.put((String) value, (String) objectHashMap.get(value));
                            }

                            return params;
                        }
                    }
                }
            }
        }

        return Collections.emptyMap();
    }

    private Map<String, String> setHeaders() {
        Map<String, String> params = new HashMap<>();

        // Authorization is added only when a token is stored; the config key header is sent on
        // every request.
        String token = UserInstance.getToken(context);
        if (token != null) {
            params.put("Authorization", token);
        }

        params.put("APP-CONFIG-KEY", "com.drarotro.android");
        return params;
    }


    /**
     * GET never has a body. Otherwise the first JSON-annotated argument is serialized with Gson; a
     * serialization failure is logged and the search goes on, and null is returned if none
     * succeeds.
     */
    private String setBody(HashMap<Binder.BinderObject, Annotation[]> data, int method) {

        if (method == Request.Method.GET) {
            return null;
        }

        for (Binder.BinderObject binderObject : data.keySet()) {
            Annotation[] annotations = data.get(binderObject);
            for (Annotation annotation : annotations) {
                if(annotation!=null) {
                    if (annotation instanceof ApiAttributes.JSON) {
                        try {
                            return GSON.toJson(binderObject.getObject());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Called only on the success path; an Authorization header in the response replaces the stored
     * token.
     */
    private void checkHeaders() {
        if (requestForm.getResponseHeaders() != null) {
            String token = requestForm.getResponseHeaders().get("Authorization");
            if (token != null)
                UserInstance.setToken(context, token);
        }
    }

    /**
     * JSON is chosen only for non-GET calls where an argument carries JSON or the method carries
     * JSONHEADER; otherwise form-urlencoded, which is always the case for GET. When data is null,
     * JSONHEADER is not checked.
     */
    private String setContent(HashMap<Binder.BinderObject, Annotation[]> data, int method, Annotation[] annotations) {

        if (method != Request.Method.GET) {
            if (data != null) {
                for (Binder.BinderObject binderObject : data.keySet()) {
                    Annotation[] annotationI = data.get(binderObject);
                    if(annotationI!=null) {
                        for (Annotation annotation : annotationI) {
                            if (annotation != null && annotation instanceof ApiAttributes.JSON) {
                                return "application/json; charset=UTF-8";
                            }
                        }
                    }
                }

                if (annotations != null) {
                    for (Annotation annotation : annotations) {
                        if (annotation != null && annotation instanceof ApiAttributes.JSONHEADER) {
                            return "application/json; charset=UTF-8";
                        }
                    }
                }
            }
        }

        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    public void onResponse(String response) {

        // A successful body is first checked as an error payload; a non-object body such as
        // "[1,2]" fails to parse as Error, so compileError returns false and onResult still runs.
        if (!compileError(response, false)) {
            checkHeaders();

            Printer.print("onResponse", "(" + requestForm.getStatus() + ") " + response);

            if (callBack != null) {
                try {
                    callBack.onResult(response);
                } catch (Throwable e) {
                    e.printStackTrace();
                    // An exception thrown by onResult is turned into onError(null).
                    callBack.onError(null);
                }
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        String err = null;
        // The server's error body is preferred over the exception message, and the status is
        // filled in if the request has not recorded one.
        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
            err = new String(error.networkResponse.data);
            if (requestForm.getStatus() <= 0 && error.networkResponse.statusCode != 0) {
                requestForm.setStatus(error.networkResponse.statusCode);
            }
        } else if (error != null && error.getMessage() != null) {
            err = error.getMessage();
        }

        //noinspection ConstantConditions
        compileError(err, true);
    }

    /**
     * Returns true when the reply has been handled as a failure. Without a callback it just
     * returns the flag. A logout payload logs out and returns true. An error payload reports its
     * message, or null, and returns true. A parse exception reports null only when the failure
     * flag is set. A null or unflagged payload reports null on failure and returns false on
     * success, since Gson gives null for null input.
     */
    private boolean compileError(String error, boolean failure) {
        if (callBack == null) {
            return failure;
        }

        boolean display = false;
        boolean logout = false;
        boolean parseFailed = false;
        try {
            drarotro.lib.model.Error err = GSON.fromJson(error, drarotro.lib.model.Error.class);
            if (err != null && err.isLogout()) {
                BaseActivity.logout(context);
                logout = true;
            } else if (err != null && err.isError()) {
                if (err.getMessage() != null) {
                    callBack.onError(err.getMessage());
                } else {
                    callBack.onError(null);
                }
                display = true;
            }
        } catch (Throwable e) {
            parseFailed = true;
            try {
                e.printStackTrace();
            } finally {
                if (failure) {
                    callBack.onError(null);
                }
            }
        }

        if (logout) {
            if (failure) {
                callBack.onError(null);
            }
            return true;
        }

        if (!parseFailed && !display && failure) {
            callBack.onError(null);
        }

        if (failure || display) {
            Printer.print("onFailure", "(" + requestForm.getStatus() + ") " + error);
            return true;
        }

        return false;
    }

    @SuppressWarnings("unused")
    public void cancel() {
        try {
            // Does nothing before connect has queued a request.
            if (request != null)
                request.cancel();

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @SuppressWarnings("unused")
    public boolean isCanceled() {
        // True before connect and after an offline connect, because request was never assigned.
        return request == null || request.isCanceled();
    }

}
