// Stand-in for the GroMore ad SDK's feed ad (TTFeedAd), not the real SDK.
package com.bytedance.sdk.openadsdk;

import android.view.View;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

public interface TTFeedAd {

    View getAdView();

    void destroy();

    MediationBaseManager getMediationManager();

    void setExpressRenderListener(MediationExpressRenderListener listener);

    /** Renders the express view; the render listener hears success and show. */
    void render();
}
