/*
 * Generic Volley request that turns a JSON response into an instance of a given class with Gson,
 * optionally after unwrapping one named top-level member. A request body can be set as any object
 * and is sent as JSON; when none is set, Volley's own form-parameter body from getParams is used,
 * which the model classes rely on. Builder-style calls (setBody, basicAuth, rootElement) return
 * the same request so they can be chained before it is added to a queue. Network and SSL failures
 * make the request re-add itself to the queue it was last added to, up to a fixed limit.
 */
package com.quanovex.mafia.api;

import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley request that parses its response with Gson, with support for basic auth,
 * root element stripping and retrying on network errors.
 */
public class GsonRequest<T> extends Request<T> {

    /**
     * Retry limit: with numRetries starting at 0, a failing request is re-queued at most 3 times,
     * so it can be sent up to 4 times in all.
     */
    private static final int MAX_RETRIES = 3;
    
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private final Class<T> clazz;
    private Map<String, String> headers;
    private final Response.Listener<T> listener;
    private Object body;
    private Response.ErrorListener errorListener;

    /**
     * Name of a top-level JSON member to unwrap before Gson parsing; null means the whole body is
     * parsed.
     */
    String rootElement;
    /**
     * Remembered from setRequestQueue so deliverError can put this same request back on it.
     */
    private RequestQueue queue;
    private int numRetries = 0;

    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, null);
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    public GsonRequest(String url, Class<T> clazz, Map<String, String> headers,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, clazz, headers, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Only the header names are logged, the values may hold credentials
        if (headers != null)
            Log.d("Mafia", headers.keySet().toString());
        return headers != null ? headers : super.getHeaders();
    }

    /**
     * A body set with setBody takes precedence and is serialized as JSON; getBytes uses the
     * platform's default charset.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        if (body != null) {
            Gson serializer = new Gson();
            String json = serializer.toJson(body);
            return json.getBytes();
        } else {
            return super.getBody();
        }
    }

    public GsonRequest<T> setBody(Object o) {
        this.body = o;
        return this;
    }

    @Override
    public String getBodyContentType() {
        // Keeps the content type in step with getBody: JSON only when an object body is set,
        // otherwise Volley's form-encoded default.
        return body != null ? "application/json" : super.getBodyContentType();
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null)
            listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result = null;
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            // Only the body's length is logged, as it may hold session or account data
            Log.d("Mafia", "Response of " + json.length() + " characters");

            // Example: with rootElement "data", a body {"data":{"ID":3}} is reduced to {"ID":3}
            // before Gson maps it to clazz; a missing member throws JSONException and becomes a
            // ParseError.
            if (rootElement != null) {
                Log.d("Mafia", "Stripping root element");
                JSONObject obj = new JSONObject(json);
                obj = obj.getJSONObject(rootElement);
                json = obj.toString();
            }

            result = Response.<T>success(
                    gson.fromJson(json, clazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    /**
     * Builds "Basic " plus the Base64 of "username:password"; NO_WRAP keeps the encoded value on
     * one line, which a header value needs. The header is merged into any map passed to the
     * constructor, changing that map.
     */
    public GsonRequest<T> basicAuth(String username, String password) {
        Map<String, String> params = new HashMap<String, String>();
        String creds = String.format("%s:%s", username, password);
        String auth = "Basic "
                + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
        params.put("Authorization", auth);
        if (headers == null)
            headers = params;
        else
            headers.putAll(params);

        return this;
    }

    public GsonRequest<T> rootElement(String root) {
        rootElement = root;
        return this;
    }

    @Override
    public Request<?> setRequestQueue(RequestQueue requestQueue) {
        queue = requestQueue;
        return super.setRequestQueue(requestQueue);
    }

    /**
     * Always reports that no response was delivered yet, whatever Volley has recorded.
     */
    @Override
    public boolean hasHadResponseDelivered() {
        return false;
    }



    @Override
    public void deliverError(VolleyError error) {
        // A null error is replaced so the instanceof checks and the listener below always get an
        // object.
        if (error == null) error = new VolleyError("Unknown network error");
        if (queue == null && errorListener != null)
            errorListener.onErrorResponse(error);

        // Only connection-level failures are retried: a NetworkError, or any error caused by an
        // SSLException. Other errors, or a fourth failure, go to the error listener.
        if ((error instanceof NetworkError || error.getCause() instanceof SSLException) && numRetries < MAX_RETRIES) {
            Log.i("Mafia", "Retrying a request for the " +numRetries + "time");
            numRetries++;
            queue.add(this);
        }else if (errorListener != null){
            errorListener.onErrorResponse(error);
        }
    }
}
