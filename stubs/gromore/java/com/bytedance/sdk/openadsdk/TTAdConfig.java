// Stand-in for the GroMore ad SDK's init config (TTAdConfig), not the real SDK.
package com.bytedance.sdk.openadsdk;

/** The settings TTAdSdk.init takes; only the app id is kept, the other settings are taken and dropped. */
public final class TTAdConfig {
    private final String appId;

    private TTAdConfig(Builder builder) {
        appId = builder.appId;
    }

    public String getAppId() {
        return appId;
    }

    public static final class Builder {
        private String appId;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder useMediation(boolean useMediation) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
