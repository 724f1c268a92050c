// Stand-in for the GroMore ad SDK's bid info (MediationAdEcpmInfo), not the real SDK.
package com.bytedance.sdk.openadsdk.mediation.manager;

/** One ad network's bid: its name and its ecpm as text, e.g. "1200.00". */
public final class MediationAdEcpmInfo {
    private final String sdkName;
    private final String ecpm;

    public MediationAdEcpmInfo(String sdkName, String ecpm) {
        this.sdkName = sdkName;
        this.ecpm = ecpm;
    }

    public String getSdkName() {
        return sdkName;
    }

    public String getEcpm() {
        return ecpm;
    }
}
