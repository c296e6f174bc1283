// Stand-in for the Baidu push SDK's PushManager: startWork records the binding (the last api key,
// readable here); there is no push service, so no message ever arrives.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
    public static String boundApiKey;

    public static void startWork(Context context, int loginType, String apiKey) {
        boundApiKey = apiKey;
    }
}
