/*
 * Sends a login request three ways and checks the server's `rspCode`. The first two go through
 * `RequestManager.postParams`, once before and once after a login, and both get 0. The third is
 * built directly as a `NormalPostRequest` with a forged md5 and must get 10001.
 */
package com.privator.baileys.volley;

import static org.junit.Assert.assertEquals;

import com.privator.baileys.Screens;
import com.privator.baileys.tools.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;

/** The md5 signature postParams adds, which the server checks. */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    @Test
    public void signedRequestAcceptedAndForgedMd5Refused() throws Exception {
        Screens.startServer();
        String url = NetWorkUtil.getInstance().getHttps_home_service_URL() + NetWorkUtil.getInstance().getLogin_URL();
        // `LinkedHashMap` keeps the parameters in insertion order. Each `postParams` call gets a
        // fresh copy, so anything added to the copy never reaches `map`.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("deviceType", "1");
        map.put("mobile", Screens.DEMO_MOBILE);
        // The password is sent as its MD5, not in plain text.
        map.put("password", MD5.getMD5Str(Screens.DEMO_PASSWORD));
        map.put("vehicleType", "1");
        Screens.Answer callback = new Screens.Answer();
        RequestManager.postParams(url, new LinkedHashMap<>(map), null, callback);
        Screens.waitFor(() -> callback.response != null);
        assertEquals(0, callback.response.getInt("rspCode"));

        Screens.login(Screens.DEMO_MOBILE, Screens.DEMO_PASSWORD); // a login screen left open under a login signs with its token
        // Clearing `response` makes the wait below see only the new answer.
        callback.response = null;
        RequestManager.postParams(url, new LinkedHashMap<>(map), null, callback);
        Screens.waitFor(() -> callback.response != null);
        assertEquals(0, callback.response.getInt("rspCode"));

        callback.response = null;
        map.put("md5", MD5.getMD5Str("forged"));
        // Queued directly, skipping `postParams`, so the forged md5 put in `map` is sent as it
        // stands.
        RequestManager.addHttpsRequest(new NormalPostRequest(url, RequestManager.responseListener(callback),
                RequestManager.responseError(callback), map), null);
        Screens.waitFor(() -> callback.response != null);
        assertEquals(10001, callback.response.getInt("rspCode"));
    }
}
