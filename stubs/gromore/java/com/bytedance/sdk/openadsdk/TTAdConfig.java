// Stand-in for the GroMore ad SDK's init config (TTAdConfig), not the real SDK.
package com.bytedance.sdk.openadsdk;

/** The settings TTAdSdk.init takes; only the app id is read by the stand-in. */
public final class TTAdConfig {
    private final String appId;
    private final String appName;
    private final boolean useMediation;

    private TTAdConfig(Builder builder) {
        appId = builder.appId;
        appName = builder.appName;
        useMediation = builder.useMediation;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public boolean isUseMediation() {
        return useMediation;
    }

    public static final class Builder {
        private String appId;
        private String appName;
        private boolean useMediation;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder useMediation(boolean useMediation) {
            this.useMediation = useMediation;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
