// Stand-in for the GroMore ad SDK's mediation manager (MediationBaseManager), not the real SDK.
package com.bytedance.sdk.openadsdk.mediation.manager;

public interface MediationBaseManager {
    boolean isReady();

    /** The winning bid of the load. */
    MediationAdEcpmInfo getBestEcpm();

    /** The bid of the ad being shown. */
    MediationAdEcpmInfo getShowEcpm();

    void destroy();
}
