/*
 * Sends form POSTs through Volley and signs each one with an MD5 digest of the parameter values
 * plus the cached login token. postParams builds a NormalPostRequest whose success and error
 * listeners forward to a ResponseCallback. It then picks one of two shared queues: a plain one, or
 * one backed by an SSL client built from a bundled keystore. Both queues and the keystore stream
 * are created when the class loads, so the application context must already be available.
 * cancelAll clears a tag from both queues.
 */
package com.privator.baileys.volley;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.bean.User;
import com.privator.baileys.tools.LoginCache;
import com.privator.baileys.tools.MD5;
import com.privator.baileys.volley.ssl.ExtHttpClientStack;
import com.privator.baileys.volley.ssl.SslHttpClient;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestManager {

    /**
     * Opened once at class load and handed to SslHttpClient to build the HTTPS queue.
     */
    private static InputStream keyStore = BaileysApplication.getContext().getResources().openRawResource(R.raw.cjauto);

    public static RequestQueue requestQueue = Volley.newRequestQueue(BaileysApplication.getContext());        //发送请求队列

    public static RequestQueue httpsQueue = Volley.newRequestQueue(BaileysApplication.getContext(), new ExtHttpClientStack(new SslHttpClient(keyStore, "KEYSTORE_PASSWORD", 8443)));

    private static MD5 getMD5 = new MD5();

    private RequestManager() {

    }

    /**
     * POST提交表单数据
     *
     * @param url 地址
     * @param map 发送的字典
     * @param tag 取消的标记用
     */
    public static void postParams(String url, HashMap<String, String> map, Object tag, final ResponseCallback callback) {
        //所有参数值拼接登录token后取MD5，作为md5参数一并提交
        String token;
        // Without a cached login the token is empty, so the digest covers only the values.
        User user=LoginCache.getLoginInfo(BaileysApplication.getContext());
        if (user!=null) {
            token=LoginCache.getLoginInfo(BaileysApplication.getContext()).getToken();
        } else {
            token="";
        }

        StringBuffer sbMd5 = new StringBuffer();
        // Only values are hashed, in HashMap iteration order, and keys are ignored; for example,
        // values "a" and "b" with token "t" give the MD5 of "abt", though the order of "a" and "b"
        // may differ.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sbMd5.append(value);
        }
        sbMd5.append(token);
        String md5 = getMD5.GetMD5Code(sbMd5.toString());
        // Added after hashing so the digest does not cover itself; this also changes the caller's
        // map.
        map.put("md5", md5);

        NormalPostRequest normalPostRequest = new NormalPostRequest(url, responseListener(callback),
                responseError(callback), map);
        // 20000 ms initial timeout with up to 2 retries.
        normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //https请求走使用自带证书库的队列
        if (url.contains("https")) {
            addHttpsRequest(normalPostRequest, tag);
        } else {
            addRequest(normalPostRequest, tag);
        }
    }

    /**
     * 添加到请求队列
     *
     * @param request 请求
     * @param tag     取消的标记
     */
    public static void addRequest(Request<?> request, Object tag) {
        // Untagged requests cannot be removed through cancelAll.
        if (tag != null) {
            request.setTag(tag);
        }
        requestQueue.add(request);
    }

    /**
     * https的添加到请求队列
     *
     * @param request 请求
     * @param tag     取消的标记
     */
    public static void addHttpsRequest(Request<?> request, Object tag) {
        if (tag != null) {
            request.setTag(tag);
        }
        httpsQueue.add(request);
    }

    /**
     * 取消请求
     *
     * @param tag 标记
     */
    public static void cancelAll(Object tag) {
        // A tag may have requests in either queue, so both are cleared.
        requestQueue.cancelAll(tag);
        httpsQueue.cancelAll(tag);
    }


    /*请求成功*/
    protected static Response.Listener<JSONObject> responseListener(final ResponseCallback callback) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject obj) {
                // A JSONException thrown by the callback is only printed, and onFailure is not
                // called.
                try {
                    callback.onSuccess(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }


    /*请求失败*/
    protected static Response.ErrorListener responseError(final ResponseCallback callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                callback.onFailure(e);
            }
        };
    }

}
