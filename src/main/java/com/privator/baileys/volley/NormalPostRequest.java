/*
 * Sends a POST request with the given parameters as the body, then parses the reply on Volley's
 * side into a JSONObject. The result goes to the listener, and parse failures become a ParseError
 * for the error listener.
 */
package com.privator.baileys.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 以表单方式POST参数，返回的JSON交给listener。
 * The body is Volley's form encoding of the map, in the map's iteration order, so a
 * LinkedHashMap keeps the order the md5 signature was computed in.
 */
public class NormalPostRequest extends Request<JSONObject> {

    private final Response.Listener<JSONObject> mListener;
    private final Map<String, String> mParams;

    public NormalPostRequest(String url, Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener, Map<String, String> params) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        mParams = params;
    }

    @Override
    protected Map<String, String> getParams() {
        // The map is returned as given; Volley builds the body from it and sends no body when it
        // is null or empty.
        return mParams;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // 按响应头的字符集解码，没有则用UTF-8
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // Cache headers are taken from the response so the queue can cache the reply as the
            // server allows.
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // The charset named in the headers is not supported by the platform.
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            // The body is not a JSON object, for example an array or an HTML error page.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }
}
