/*
 * Builds and sends one HTTP call through a Volley queue, using annotations that describe the
 * endpoint and its arguments, and reports the outcome to a ResultInterface callback. connect
 * checks connectivity and stores the annotations and the argument map. createRequest then derives,
 * in order, the method, the URL with its path placeholders and query, the content type, the JSON
 * body, the form params and the headers. It wraps them in a RequestFile or RequestForm that
 * receives this instance. Volley later calls onResponse or onErrorResponse here, which log through
 * Printer, may store a returned token, treat a parsed error payload as failure and log out on
 * status 401.
 */
package com.drarotro.android.lib.oracle;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.gson.Gson;
import com.drarotro.android.Application;
import com.drarotro.android.instance.UserInstance;
import com.drarotro.android.instance.VerifyInstance;
import com.drarotro.android.lib.BaseActivity;
import com.drarotro.android.lib.util.Printer;
import com.drarotro.android.model.Auth;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Rest implements Response.Listener<String>, Response.ErrorListener {
    public static final String TAG = "REST#";
    private Annotation[] annotations;
    private ResultInterface callBack;
    private RequestInterface requestForm;
    String url;
    int method;
    Map<String,String> headers;
    String body;
    String contentType;
    Map<String,String> params;
    /**
     * Maps each bound argument to its parameter annotations; every builder step scans this map
     * rather than taking its own input.
     */
    private HashMap<Binder.BinderObject, Annotation[]> data;
    private Context context;
    /**
     * Stays null until connect queues a request, which cancel and isCanceled rely on.
     */
    private Request request;


    public Rest(Context context){
        this.context=context;

    }

    /**
     * A missing active network (null) counts as offline, the same as one that reports it is not
     * connected.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * When offline only onConnection fires and nothing is stored or queued. Otherwise the fields
     * must be assigned before createRequest, because the builders read them instead of parameters.
     * onBefore fires before the request is built.
     */
    public void connect(ResultInterface callBack,Annotation[] annotations, HashMap<Binder.BinderObject, Annotation[]> data){

        if(!isConnected(context)){
            if(callBack != null)
                callBack.onConnection();
        }
        else {
            this.annotations=annotations;

            this.callBack = callBack;
            this.data = data;

            if(callBack != null)
                callBack.onBefore();

            this.request = this.createRequest().getRequest();
            Instance.getInstance(context).add(this.request);
        }
    }

    /**
     * The first POST, PUT, GET or DELETE annotation wins, and its code matches Volley's
     * Request.Method values (GET 0, POST 1, PUT 2, DELETE 3). With none of them the call is a GET
     * with an empty path, so the URL becomes the route plus any query.
     */
    private RequestInterface createRequest() {

        StringBuilder request = new StringBuilder();

        int method = 0;
        String methodString="GET";

        for (Annotation annotation : annotations) {
            if (annotation instanceof ApiAttributes.POST) {
                method = 1;
                request.append(((ApiAttributes.POST) annotation).value());
                methodString="POST";
                break;
            } else if (annotation instanceof ApiAttributes.PUT) {
                method = 2;
                request.append(((ApiAttributes.PUT) annotation).value());
                methodString="PUT";
                break;
            }
            else if (annotation instanceof ApiAttributes.GET) {
                method = 0;
                request.append(((ApiAttributes.GET) annotation).value());
                methodString="GET";
                break;
            }
            else if (annotation instanceof ApiAttributes.DELETE) {
                method = 3;
                request.append(((ApiAttributes.DELETE) annotation).value());
                methodString="DELETE";
                break;
            }
        }


        // Placeholders are filled before the query is appended, so "{" and "}" are searched only
        // in the path.
        checkReplacement(request, this.data);
        checkQuery(request, this.data);

        // This step uses the local method because this.method is assigned only on the next line;
        // setBody reads the field, so it must run after that assignment.
        this.contentType=this.setContent(this.data,method,this.annotations);
        this.method = method;
        this.url = setUrl(request.toString());
        this.requestForm = this.createRequest(data);
        this.body = this.setBody(this.data, this.method);
        this.params = this.setParams(this.data);
        this.headers = this.setHeaders();

        // For a POST to "users" this logs tag "REST#connect[POST]" and message "(<route>users) "
        // followed by the body when there is one.
        String tag=TAG+"connect["+methodString+"]";
        String message="("+this.url+") ";
        String tagHead=TAG+"header";
        String messageHead=this.contentType+" ("+new Gson().toJson(this.headers)+")";

        if(this.body != null)
            message+=this.body;

        Printer.writeData(this.context,tag, message);
        Printer.writeData(this.context,tagHead, messageHead);

        return this.requestForm;
    }

    private String setUrl(String request) {

        // A full address is used as is; a relative path gets the route prepended.
        if(request.startsWith("http"))
            return request;
        else
            return Application.getRoute()+request;
    }

    /**
     * The first MULTIPART argument whose value is a HashMap selects RequestFile with that map, and
     * HashMap order decides between several. Otherwise a RequestForm is used.
     */
    private RequestInterface createRequest(HashMap<Binder.BinderObject, Annotation[]> data){

        for(Binder.BinderObject object : data.keySet()) {

            Annotation[] annotations = data.get(object);
            for (Annotation annotation : annotations) {
                if (annotation != null && object != null && object.getObject() != null &&
                        annotation instanceof ApiAttributes.MULTIPART &&
                        object.getObject() instanceof HashMap) {
                    return  new RequestFile(this,(HashMap<String, Object>)object.getObject());
                }
            }
        }

        return new RequestForm(this);
    }

    /**
     * Joins QUERYMAP entries and QUERY values with "&" and appends them after "?". Order follows
     * HashMap iteration, so it is not stable. QUERYMAP values are URL-encoded, and a
     * QUERY value is appended as the BinderObject itself, through its toString.
     */
    private static void  checkQuery(StringBuilder request, HashMap<Binder.BinderObject, Annotation[]> data) {

        StringBuilder query = new StringBuilder();
        for(Binder.BinderObject object : data.keySet()){

            Annotation[]annotations = data.get(object);

            for(Annotation annotation : annotations){

                if(annotation!= null && object != null && object.getObject() != null) {

                    if( object.getObject() instanceof HashMap &&
                            annotation instanceof ApiAttributes.QUERYMAP){

                        for (Object key : ((HashMap) object.getObject()).keySet()) {

                            if(query.length() != 0)
                                query.append("&");

                            // A map {page=1, q="a b"} adds "page=1&q=a+b" in some order, because
                            // URLEncoder turns a space into "+".
                            query.append(key).append("=").append(encodeValue(((HashMap) object.getObject()).get(key)));
                        }
                    }
                    else if(annotation instanceof ApiAttributes.QUERY){

                        if(query.length() != 0)
                            query.append("&");

                        query.append(((ApiAttributes.QUERY) annotation).value()).append("=").append(object);
                    }

                }
            }
        }
        if(query.length() > 0) {
            request.append("?").append(query);
        }
    }

    /**
     * A null value becomes the text "null" before encoding.
     */
    private static String encodeValue(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Each pass sorts all arguments by position. Every REPLACE argument not yet used swaps the
     * span from the first "{" to the first "}" for its value, then leaves data2 so it fills only
     * one slot. For example, "users/{}/posts/{}" with values "7" at position 0 and "3" at position
     * 1 gives "users/7/posts/3". REPLACE values must be Strings because of the cast.
     */
    private static void checkReplacement(StringBuilder request, HashMap<Binder.BinderObject, Annotation[]> data) {

        HashMap<Binder.BinderObject, Annotation[]> data2=new HashMap<>(data);

        int check=0;

        // Fill placeholders in parameter order; give up after a few passes.
        while(request.toString().contains("{}" )) {

            ArrayList<Binder.BinderObject> keys = new ArrayList<>(data.keySet());

            Collections.sort(keys, new Comparator<Binder.BinderObject>() {
                @Override
                public int compare(Binder.BinderObject lhs, Binder.BinderObject rhs) {
                    return Double.compare(lhs.getPosition(), rhs.getPosition());
                }
            });

            for (Binder.BinderObject object : keys) {
                if(data2.containsKey(object)) {
                    Annotation[] annotations = data.get(object);
                    for (Annotation annotation : annotations) {

                        if (annotation != null && annotation instanceof ApiAttributes.REPLACE) {


                            request.replace(request.indexOf("{"), request.indexOf("}") + 1, (String) object.getObject());
                            data2.remove(object);
                        }
                    }
                }
            }


            // The check runs after each pass, so the loop stops after twelve passes when "{}"
            // slots outnumber the REPLACE arguments, leaving the rest in the URL.
            if(check++ > 10)
                break;
        }
    }

    /**
     * Only the first FORM argument that holds a HashMap is copied, entry by entry, into a new map
     * whose keys and values are cast to String. With no such argument an empty immutable map is
     * returned.
     */
    private Map<String, String> setParams(HashMap<Binder.BinderObject, Annotation[]> data) {

        for (Binder.BinderObject object : data.keySet()) {

            Annotation[] annotations = data.get(object);

            for (Annotation annotation : annotations) {

                if (annotation != null && object != null && object.getObject() != null &&
                        annotation instanceof ApiAttributes.FORM &&
                        ( object.getObject() instanceof  HashMap)) {

                    Map<String, String> params = new HashMap<>();

                    HashMap<String,String> compate=(HashMap<String,String>)object.getObject();
                    Set<String> set=compate.keySet();
                    for (Object key : set){
                        params.put((String)key,compate.get(key));
                    }
                    return params;
                }
            }
        }

        return Collections.emptyMap();
    }

    /**
     * APP-VERSION is always the fixed value 37. TOKEN starts as the stored user token and falls
     * back to the verification token that isToken saves when no user is stored.
     */
    private Map<String,String> setHeaders(){

        Map<String,String> headers=new HashMap<>();
        headers.put("CLIENT", this.context.getPackageName());
        headers.put("TOKEN", UserInstance.getToken(this.context));
        headers.put("APP-VERSION", String.valueOf(37));


        if(headers.get("TOKEN") == null && VerifyInstance.getInstance().getToken() != null){
            headers.put("TOKEN", VerifyInstance.getInstance().getToken());
        }

        return headers;
    }

    /**
     * A body exists only for non-GET methods. It is the first JSON argument serialized by Gson,
     * and a null value becomes "null". If serialization throws, the scan moves on to the remaining
     * arguments.
     */
    private String setBody(HashMap<Binder.BinderObject, Annotation[]> data, int method) {

        if(method != 0) {

            for (Binder.BinderObject object : data.keySet()) {

                Annotation[] annotations = data.get(object);

                for (Annotation annotation : annotations) {

                    if (annotation != null &&
                            annotation instanceof ApiAttributes.JSON) {

                        try {
                            return new Gson().toJson(object.getObject());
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
     * JSON is declared only for non-GET calls that have a JSON argument or a JSONHEADER method
     * annotation; everything else is form-urlencoded. For example, a PUT with only JSONHEADER gets
     * the JSON type while setBody returns no body.
     */
    private String setContent(HashMap<Binder.BinderObject, Annotation[]> data,int method, Annotation[]methodAnnot){

        if(method != 0 && data != null) {

            for (Binder.BinderObject object : data.keySet()) {

                Annotation[] annotations = data.get(object);
                if(annotations != null) {

                    for (Annotation annotation : annotations) {

                        if (annotation != null &&
                                annotation instanceof ApiAttributes.JSON) {
                            try {
                                return "application/json; charset=UTF-8";
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            if(methodAnnot != null) {

                for (Annotation annotation : methodAnnot) {

                    if (annotation != null &&
                            annotation instanceof ApiAttributes.JSONHEADER) {
                        try {
                            return "application/json; charset=UTF-8";
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /**
     * A body that parses as an Error with isError set still fails. It is wrapped in a VolleyError
     * whose message is the body, so onErrorResponse reads it through getMessage because
     * networkResponse is null.
     */
    @Override
    public void onResponse(String response) {
        if(isError(response))
           this.onErrorResponse(new VolleyError(response));
        else{
            String token=isToken(response);
            if(token != null)
                UserInstance.setToken(context,token);

            String tag=TAG+"onResponse";
            String message="(" + this.requestForm.getStatus() + ") "+response ;

            Printer.writeData(this.context,  tag,message);

            if(callBack != null) {
                try {
                    // A Throwable from the caller's onResult is turned into onError(null), so a
                    // failing handler still gets a terminal callback.
                    callBack.onResult(response);
                } catch (Throwable e) {
                    e.printStackTrace();
                    callBack.onError(null);
                }
            }
        }
    }

    /**
     * The server body is preferred and its HTTP status is recorded in the request object;
     * otherwise the error's message is used. A 401 status logs out and skips the callback. Other
     * failures pass the message field of a JSON Error body, or null when it can't be read.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        String response = null;

        if(error != null)
            if(error.networkResponse != null &&
                    error.networkResponse.data != null && error.networkResponse.data.length > 0){
                response = new String(error.networkResponse.data);
                this.requestForm.setStatus(error.networkResponse.statusCode);
            }
            else{
                if(error.getMessage() != null)
                    response = error.getMessage();
            }

        String tag=TAG+"onFailure";
        String message="(" + this.requestForm.getStatus() + ") "+ response;

        Printer.writeData(this.context,  tag,message);

        if(this.requestForm.getStatus() == 401)
            BaseActivity.logout(context);
        else if(callBack != null){

            try {

                com.drarotro.android.lib.model.Error error1 = new Gson().fromJson(response, com.drarotro.android.lib.model.Error.class);

                if (error1 != null && error1.getMessage() != null) {

                    callBack.onError(error1.getMessage());
                    return;
                }
            }catch (Throwable e){
                e.printStackTrace();
            }
            callBack.onError(null);
        }
    }

    /**
     * Returns a token only when the response marks it as new, so that onResponse stores it as the
     * user token. A token without that flag is kept in VerifyInstance only while no user is
     * stored, and then null is returned. Parse failures are printed and ignored.
     */
    private String isToken(String response) {
        if(response != null)
            try{
                Auth auth=new Gson().fromJson(response,Auth.class);

                if (auth != null && auth.getToken() != null && auth.isNew_token())
                    return auth.getToken();
                else if(auth != null && auth.getToken() != null &&
                        UserInstance.isEmpty(this.context))
                    VerifyInstance.getInstance().setToken(auth.getToken());

            }catch (Throwable e){
                e.printStackTrace();
            }

        return null;
    }

    /**
     * Returns true only when Gson reads the body as an Error with isError set. Text that Gson
     * can't parse throws, and the catch makes it count as success.
     */
    private boolean isError(String response) {

        try{

            if(response !=null) {
                com.drarotro.android.lib.model.Error error = new Gson().fromJson(response, com.drarotro.android.lib.model.Error.class);
                if (error != null && error.isError())
                    return true;
            }
            else if(response != null && response.length() > 0 && !response.startsWith("{"))
                return true;
        }catch (Throwable e){
            e.printStackTrace();
        }

            return false;
    }

    /**
     * Does nothing before connect has queued a request; any exception from cancelling is printed.
     */
    public void cancel() {

        try {
            if(this.request != null)
                this.request.cancel();
        } catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Also reports true when nothing was ever queued, such as after an offline connect.
     */
    public boolean isCanceled() {

        return this.request == null || this.request.isCanceled();
    }

}
