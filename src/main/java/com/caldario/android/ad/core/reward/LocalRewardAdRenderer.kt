/*
 * Shows a local reward ad by parking the caller's callback in LocalRewardRenderCallbackDelegate
 * and launching LocalRewardActivity with the ad's video record.
 */
package com.caldario.android.ad.core.reward

import android.app.Activity
import com.caldario.android.ad.activity.LocalRewardActivity
import com.caldario.android.ad.core.AdLoaders
import com.caldario.android.ad.core.AdRenderer
import com.caldario.android.ad.core.RewardAdRenderCallback
import com.caldario.android.ad.utils.NetworkUtils

internal class LocalRewardAdRenderer(private val activity: Activity) :
    AdRenderer<LocalRewardAd, RewardAdRenderCallback> {

    override fun render(ad: LocalRewardAd, renderCallback: RewardAdRenderCallback) {
        // Without network the caller gets onInvalid(-99) and no activity is started.
        if (!NetworkUtils.isNetworkConnected()) {
            AdLoaders.toast(activity, "当前网络状态不佳")
            renderCallback.onInvalid(-99)
            return
        }

        // Set before the launch so that events relayed by the delegate reach this caller, and each
        // later render replaces it.
        LocalRewardRenderCallbackDelegate.renderCallback = renderCallback
        LocalRewardActivity.launch(
            activity,
            ad.adBean
        )
    }
}
