/*
 * Drives a two-step gate by recursion over persisted flags in AdLocalCache. Each step passes when
 * its flag is already set; otherwise it hands the callback a chain object. The chain's onAccept
 * sets the flag, runs the caller's afterCall, then re-enters the same step, which now passes. The
 * caller only shows dialogs and the flags decide progress, so a flag set elsewhere also skips its
 * dialog.
 */
package com.caldario.android.ad.workflow

import android.app.Activity
import com.caldario.android.ad.core.AdSdk
import com.caldario.android.ad.core.PrivacyDialogBlockChain
import com.caldario.android.ad.core.VipDialogBlockChain
import com.caldario.android.ad.repository.localcache.AdLocalCache
import com.caldario.android.ad.utils.AdLog

private const val LOG_TAG = "CJAdSdk.WorkFlow"

/**
 * The home screen's flow: the privacy dialog until privacy is agreed, then the VIP dialog once,
 * then onFlowComplete. Each dialog holds the flow until its chain's onAccept.
 */
object WorkFlows {

    interface MainFlowCallback {
        /**
         * It is empty by default, so a caller that only shows dialogs need not override it.
         */
        fun onFlowComplete() {}
        fun showPrivacyDialog(privacyDialogBlockChain: PrivacyDialogBlockChain, isStrictMode: Boolean)
        fun showVipDialog(vipDialogBlockChain: VipDialogBlockChain)
    }

    fun startMainFlow(activity: Activity, callback: MainFlowCallback) {
        AdLog.d(LOG_TAG, "start main flow from ${activity.javaClass.name}")
        privacyStep(callback)
    }

    /**
     * A denial ends the flow: onFlowComplete is not called.
     */
    private fun privacyStep(callback: MainFlowCallback) {
        if (AdLocalCache.isPrivacyAgree) {
            vipStep(callback)
            return
        }
        // Strict mode is requested only for channel "003", as read from the adConfig's channel
        // provider.
        callback.showPrivacyDialog(object : PrivacyDialogBlockChain {
            override fun onAccept(afterCall: () -> Unit) {
                // The flag is written before afterCall and the re-entry, so privacyStep takes the
                // agreed branch instead of showing the dialog again.
                AdLocalCache.isPrivacyAgree = true
                afterCall()
                privacyStep(callback)
            }

            override fun onDenied() {
                AdLog.d(LOG_TAG, "privacy denied, main flow ends.")
            }
        }, isStrictMode = AdSdk.adConfig.channelInfoProvider.getChannel() == "003")
    }

    private fun vipStep(callback: MainFlowCallback) {
        if (AdLocalCache.vipDialogShowed) {
            AdLog.d(LOG_TAG, "main flow complete.")
            callback.onFlowComplete()
            return
        }
        callback.showVipDialog(object : VipDialogBlockChain {
            override fun onAccept(afterCall: () -> Unit) {
                AdLocalCache.vipDialogShowed = true
                afterCall()
                vipStep(callback)
            }
        })
    }
}
