package com.caldario.android.ad.core.feed

import android.view.View
import com.caldario.android.ad.core.Ad
import com.caldario.android.ad.repository.model.FeedBean

/**
 * A feed ad from the app's own ad server with its template view, already bound to the bean.
 */
internal class LocalFeedAd(val adBean: FeedBean, override val adView: View) : Ad {

    /**
     * The same id for every local feed ad.
     */
    override val requestId: String
        get() = ""

    /**
     * Nothing to release; the view goes with its container.
     */
    override fun destroy() = Unit
}
