// Stand-in for the Umeng analytics SDK's configuration (UMConfigure), not the real SDK.
package com.umeng.commonsdk;

import android.content.Context;

/** Takes the analytics settings; the stand-in sends nothing anywhere. */
public final class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private UMConfigure() {
    }

    /**
     * Empty in this stub; the Umeng SDK's init sets up the SDK.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        // nothing to set up: MobclickAgent sends nothing
    }
}
