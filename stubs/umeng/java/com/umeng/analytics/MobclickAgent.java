// Stand-in for the Umeng analytics SDK's event API (MobclickAgent), not the real SDK.
package com.umeng.analytics;

import android.content.Context;

/** Takes event ids and sends nothing. */
public final class MobclickAgent {

    private MobclickAgent() {
    }

    /**
     * Empty here; Umeng's agent records the event for upload.
     */
    public static void onEvent(Context context, String eventId) {
    }
}
