/*
 * Adapts a loaded TTFeedAd to the Ad interface, forwarding the view and destroy to it and keeping
 * its load's request id.
 */
package com.caldario.android.ad.core.feed

import android.view.View
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.caldario.android.ad.core.Ad

class FeedAd(val nativeAd: TTFeedAd, private val reqId: String): Ad {
    override val requestId: String
        get() = reqId
    override val adView: View
        get() = nativeAd.adView

    override fun destroy() {
        nativeAd.destroy()
    }
}
