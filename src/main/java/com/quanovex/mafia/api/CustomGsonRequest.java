/*
 * Volley request that parses the response body as a raw org.json JSONObject rather than mapping it
 * to a class with Gson. It reuses GsonRequest's headers, body and retry handling and only replaces
 * parsing.
 */
package com.quanovex.mafia.api;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomGsonRequest extends GsonRequest<JSONObject> {
    public CustomGsonRequest(String url, Map<String, String> headers,
                       Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, JSONObject.class, headers, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> result = null;
        try {
            // The body is decoded with the charset from the response headers, and any decoding or
            // JSON syntax failure becomes a ParseError delivered to the error listener.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JSONObject obj = new JSONObject(json);

            result = Response.<JSONObject> success(obj, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }
};
