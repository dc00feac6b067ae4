package com.umeng.message;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng push SDK, whose channel needs Android-native libraries and Umeng's
 * servers. There is no push server here, so register always answers through onFailure.
 */
public class PushAgent {

    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void register(IUmengRegisterCallback callback) {
        Log.w("PushAgent", "register failed: no push server");
        callback.onFailure("-1", "no push server");
    }

    /** Nothing is shown here, so no notification resources are looked up. */
    public void setResourcePackageName(String packageName) {
    }
}
