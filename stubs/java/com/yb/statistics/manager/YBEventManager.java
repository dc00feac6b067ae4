package com.yb.statistics.manager;

import android.util.Log;

import com.yb.statistics.config.YBEventConfig;

/**
 * Stand-in for the YB statistics SDK, which no registry serves: there is no statistics server
 * here, so events are logged. An event before startWithConfigure is refused.
 */
public class YBEventManager {

    private static final String TAG = "YBEventManager";
    private static final YBEventManager instance = new YBEventManager();
    private YBEventConfig config;

    public static YBEventManager getInstance() {
        return instance;
    }

    public void startWithConfigure(YBEventConfig config) {
        this.config = config;
    }

    public void reportStartAppEvent() {
        if (config == null) {
            Log.e(TAG, "StartAppEvent refused: startWithConfigure was not called");
            return;
        }
        Log.i(TAG, "StartAppEvent appId=" + config.appId + " channel=" + config.channel);
    }
}
