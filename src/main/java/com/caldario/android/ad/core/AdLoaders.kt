/*
 * Runs each ad kind as a two-step waterfall inside a coroutine. The local loader goes first, and
 * the GroMore loader runs only when the local result is not Success. The ad goes to the matching
 * renderer with a callback that maps render events onto the caller's lambdas. Every start first
 * checks isAdBlocked; when blocked, it answers at once through its finish or fail lambda and
 * launches nothing. preloadedInterstitial is the only state shared between calls:
 * preloadInterstitialAd fills it, and the next startInterstitialAd that reaches the GroMore step
 * takes it.
 */
package com.caldario.android.ad.core

import android.app.Activity
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.caldario.android.ad.core.feed.FeedAd
import com.caldario.android.ad.core.feed.FeedAdLoader
import com.caldario.android.ad.core.feed.FeedAdRenderer
import com.caldario.android.ad.core.feed.LocalFeedAd
import com.caldario.android.ad.core.feed.LocalFeedAdLoader
import com.caldario.android.ad.core.feed.LocalFeedAdRenderer
import com.caldario.android.ad.core.interstitial.InterstitialAd
import com.caldario.android.ad.core.interstitial.InterstitialAdLoader
import com.caldario.android.ad.core.interstitial.InterstitialAdRenderer
import com.caldario.android.ad.core.interstitial.LocalInsertAd
import com.caldario.android.ad.core.interstitial.LocalInsertAdLoader
import com.caldario.android.ad.core.interstitial.LocalInsertAdRenderer
import com.caldario.android.ad.core.reward.LocalRewardAd
import com.caldario.android.ad.core.reward.LocalRewardAdLoader
import com.caldario.android.ad.core.reward.LocalRewardAdRenderer
import com.caldario.android.ad.core.reward.RewardAd
import com.caldario.android.ad.core.reward.RewardAdLoader
import com.caldario.android.ad.core.reward.RewardAdRenderer
import com.caldario.android.ad.core.splash.LocalSplashAd
import com.caldario.android.ad.core.splash.LocalSplashAdLoader
import com.caldario.android.ad.core.splash.LocalSplashAdRenderer
import com.caldario.android.ad.core.splash.SplashAd
import com.caldario.android.ad.core.splash.SplashAdLoader
import com.caldario.android.ad.core.splash.SplashAdRenderer
import com.caldario.android.ad.utils.AdLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Each start appends its kind to this tag, for example "CJAdSdk.AdLoad.Splash".
 */
private const val LOG_TAG = "CJAdSdk.AdLoad"

/**
 * Starts ads. Every kind rotates: the local ad (the app's own server) is tried first, and when it
 * skips (code 200) or fails, the GroMore ad is loaded. A member, a black-listed device or an SDK
 * not started yet (AdSdk.isSdkInit) gets no ad: onFail / onAdFinished right away.
 */
object AdLoaders {

    /**
     * For work that must outlive the calling activity (a preload, or a call from a finishing one).
     */
    private val mainScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * One GroMore interstitial kept by preloadInterstitialAd for the next startInterstitialAd.
     */
    private var preloadedInterstitial: InterstitialAd? = null

    /**
     * All three flags are read at call time, so any start before AdSdk reaches Success is treated
     * as blocked.
     */
    private fun isAdBlocked(): Boolean = AdSdk.isVip || AdSdk.isBlack || !AdSdk.isSdkInit()

    /**
     * The activity's lifecycleScope, so a load stops with the activity; a finishing activity (the
     * hot splash starts the interstitial as it finishes) gets the main scope instead.
     */
    private fun scopeOf(activity: Activity): CoroutineScope =
        if (activity is LifecycleOwner && !activity.isFinishing) activity.lifecycleScope else mainScope

    /**
     * The activity to show a full-screen ad from: the given one, or the top one when it has gone.
     */
    private fun hostOf(activity: Activity): Activity =
        if (activity.isFinishing || activity.isDestroyed) AdSdk.topActivity ?: activity else activity

    /**
     * Runs in the activity's own lifecycleScope, so leaving the activity cancels the load.
     * onAdSuccess fires before rendering, and onAdFinished is the one exit for a blocked start, a
     * GroMore load error, a show failure and a close.
     */
    fun startSplashAd(
        activity: FragmentActivity,
        adContainer: ViewGroup,
        isColdSplash: Boolean,
        onAdSuccess: (Ad) -> Unit,
        onAdShown: () -> Unit,
        onAdFinished: () -> Unit
    ) {
        if (isAdBlocked()) {
            AdLog.d("$LOG_TAG.Splash", "vip, black list or SDK not started, no splash ad.")
            onAdFinished()
            return
        }
        // The local and the GroMore renderer share this one callback, so the caller sees the same
        // events from either source.
        val callback = object : AdRenderCallback {
            override fun onAdShow(ad: Ad, w: Int, h: Int) = onAdShown()
            override fun onAdShowFail(code: Int, message: String) = onAdFinished()
            override fun onAdClicked(ad: Ad) = Unit
            override fun onAdClosed(ad: Ad) = onAdFinished()
        }
        activity.lifecycleScope.launch {
            val local = LocalSplashAdLoader().load(activity)
            if (local is AdLoadState.Success) {
                onAdSuccess(local.ad)
                LocalSplashAdRenderer(activity, adContainer).render(local.ad as LocalSplashAd, callback)
                return@launch
            }
            // Interpolating the state prints its code, so the log shows a skip (code 200) apart
            // from a real load failure.
            AdLog.d("$LOG_TAG.Splash", "local splash ad not loaded ($local), load GroMore splash ad.")
            when (val state = SplashAdLoader(isColdSplash, adContainer).load(activity)) {
                is AdLoadState.Success -> {
                    onAdSuccess(state.ad)
                    SplashAdRenderer(adContainer).render(state.ad as SplashAd, callback)
                }

                is AdLoadState.Error -> onAdFinished()
            }
        }
    }

    /**
     * onClose follows a reward or a close without one; onFail follows a load failure of both
     * ads or a show that failed (onInvalid with a negative code).
     */
    fun startRewardAd(activity: Activity, onShow: () -> Unit, onClose: () -> Unit, onFail: (Int) -> Unit) {
        if (isAdBlocked()) {
            AdLog.d("$LOG_TAG.Reward", "vip, black list or SDK not started, no reward ad.")
            // -1 marks a blocked start, which the caller can tell apart from load or show codes.
            onFail(-1)
            return
        }
        // Set by a show failure or a negative onInvalid, then read after the local render, so
        // onShow isn't sent after the caller has been told of a failure.
        var failed = false
        val callback = object : RewardAdRenderCallback {
            override fun onAdShow(ad: Ad, w: Int, h: Int) = onShow()

            override fun onAdShowFail(code: Int, message: String) {
                failed = true
                onFail(code)
            }

            override fun onAdClicked(ad: Ad) = Unit
            // With close ignored, onClose comes only from onReward or a non-negative onInvalid.
            override fun onAdClosed(ad: Ad) = Unit

            override fun onInvalid(code: Int) {
                if (code < 0) {
                    failed = true
                    onFail(code)
                } else {
                    onClose()
                }
            }

            override fun onReward() = onClose()
        }
        // A finishing activity gets mainScope, so the load isn't cancelled along with it.
        scopeOf(activity).launch {
            val local = LocalRewardAdLoader().load(activity)
            if (local is AdLoadState.Success) {
                LocalRewardAdRenderer(activity).render(local.ad as LocalRewardAd, callback)
                // LocalRewardActivity tells no show, so its launch counts as the show.
                if (!failed) callback.onAdShow(local.ad, 0, 0)
                return@launch
            }
            AdLog.d("$LOG_TAG.Reward", "local reward ad not loaded ($local), load GroMore reward ad.")
            when (val state = RewardAdLoader().load(activity)) {
                is AdLoadState.Success -> RewardAdRenderer(activity).render(state.ad as RewardAd, callback)
                is AdLoadState.Error -> onFail(state.code)
            }
        }
    }

    /**
     * onLoaded fires before rendering, and show events are ignored. The defaults let callers pass
     * only the lambdas they need.
     */
    fun startInterstitialAd(
        activity: Activity,
        onLoaded: (Ad) -> Unit = {},
        onClose: () -> Unit = {},
        onFail: () -> Unit = {}
    ) {
        if (isAdBlocked()) {
            AdLog.d("$LOG_TAG.Interstitial", "vip, black list or SDK not started, no interstitial ad.")
            onFail()
            return
        }
        val callback = object : AdRenderCallback {
            override fun onAdShow(ad: Ad, w: Int, h: Int) = Unit
            override fun onAdShowFail(code: Int, message: String) = onFail()
            override fun onAdClicked(ad: Ad) = Unit
            override fun onAdClosed(ad: Ad) = onClose()
        }
        scopeOf(activity).launch {
            val local = LocalInsertAdLoader().load(activity)
            if (local is AdLoadState.Success) {
                onLoaded(local.ad)
                // hostOf moves the show to AdSdk.topActivity when the calling activity finished
                // during the load, as with the hot splash that starts this ad while finishing.
                LocalInsertAdRenderer(hostOf(activity)).render(local.ad as LocalInsertAd, callback)
                return@launch
            }
            AdLog.d("$LOG_TAG.Interstitial", "local insert ad not loaded ($local), load GroMore interstitial ad.")
            val preloaded = preloadedInterstitial
            // Taking and clearing the ad before any load lets each preloaded ad be used only once.
            // A preload that completes during the load below is kept for the next call.
            preloadedInterstitial = null
            // Wrapping the preloaded ad in Success lets both sources share the when below.
            val state = if (preloaded != null) AdLoadState.Success(preloaded) else InterstitialAdLoader().load(activity)
            when (state) {
                is AdLoadState.Success -> {
                    onLoaded(state.ad)
                    InterstitialAdRenderer(hostOf(activity)).render(state.ad as InterstitialAd, callback)
                }

                is AdLoadState.Error -> onFail()
            }
        }
    }

    /**
     * Loads one GroMore interstitial and keeps it for the next startInterstitialAd; a newer
     * preload replaces an unused one.
     */
    fun preloadInterstitialAd(activity: Activity) {
        // A blocked preload does nothing and reports nothing.
        if (isAdBlocked()) return
        // mainScope lets the preload outlive the calling activity.
        mainScope.launch {
            val state = InterstitialAdLoader().load(activity)
            if (state is AdLoadState.Success) {
                // A newer successful preload overwrites an unused one; a failed preload leaves the
                // slot as it was.
                preloadedInterstitial = state.ad as InterstitialAd
            }
        }
    }

    /**
     * A blocked start or a GroMore load error reports through onFail, with -1 or the loader's
     * code. Only the GroMore loader gets expectedWidth; the local ad fills the container as it is.
     */
    fun startFeedAd(
        activity: Activity,
        container: ViewGroup,
        expectedWidth: Int,
        onShow: (Ad) -> Unit,
        onClick: (Ad) -> Unit,
        onFail: (Int) -> Unit
    ) {
        if (isAdBlocked()) {
            AdLog.d("$LOG_TAG.Feed", "vip, black list or SDK not started, no feed ad.")
            onFail(-1)
            return
        }
        val callback = object : AdRenderCallback {
            override fun onAdShow(ad: Ad, w: Int, h: Int) = onShow(ad)
            override fun onAdShowFail(code: Int, message: String) = onFail(code)
            override fun onAdClicked(ad: Ad) = onClick(ad)
            override fun onAdClosed(ad: Ad) = Unit
        }
        scopeOf(activity).launch {
            val local = LocalFeedAdLoader().load(activity)
            if (local is AdLoadState.Success) {
                LocalFeedAdRenderer(container).render(local.ad as LocalFeedAd, callback)
                return@launch
            }
            AdLog.d("$LOG_TAG.Feed", "local feed ad not loaded ($local), load GroMore feed ad.")
            when (val state = FeedAdLoader(expectedWidth).load(activity)) {
                is AdLoadState.Success -> FeedAdRenderer(container).render(state.ad as FeedAd, callback)
                is AdLoadState.Error -> onFail(state.code)
            }
        }
    }

    fun toast(activity: Activity, text: String) {
        // runOnUiThread lets this be called from any thread. The application context keeps the
        // toast from holding the activity.
        activity.runOnUiThread {
            Toast.makeText(activity.applicationContext, text, Toast.LENGTH_SHORT).show()
        }
    }
}
