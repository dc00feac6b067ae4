package com.yb.statistics.config;

import android.content.Context;

/**
 * Stand-in for the YB statistics SDK, which no registry serves: its configuration. Test mode and
 * session statistics have no effect here.
 */
public class YBEventConfig {

    public final String appId;
    public final String channel;

    private YBEventConfig(Builder builder) {
        appId = builder.appId;
        channel = builder.channel;
    }

    public static class Builder {
        private final String appId;
        private final String channel;

        public Builder(Context context, String appId, String appKey, String channel) {
            this.appId = appId;
            this.channel = channel;
        }

        public Builder setTestMode(boolean testMode) {
            return this;
        }

        public Builder setOnSessionStatistics(boolean sessionStatistics) {
            return this;
        }

        public YBEventConfig build() {
            return new YBEventConfig(this);
        }
    }
}
