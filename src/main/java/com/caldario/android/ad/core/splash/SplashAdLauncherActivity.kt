/*
 * Hosts a cold-start splash screen that shows a sequence of splash ads and then opens the main
 * screen. onCreate installs the ad view and begins collecting the SDK init state from the view
 * model. A privacy block state asks the subclass to show a dialog, and a success state starts
 * loadSplashAd. Each finished ad bumps the view model's counter and calls loadSplashAd again until
 * the count from getSplashAdCount is reached.
 */
package com.caldario.android.ad.core.splash

import android.os.Build
import android.os.Bundle
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.caldario.android.ad.core.Ad
import com.caldario.android.ad.core.AdLoaders
import com.caldario.android.ad.core.AdSdk
import com.caldario.android.ad.core.PrivacyDialogBlockChain
import com.caldario.android.ad.repository.localcache.AdLocalCache
import com.caldario.android.ad.utils.AdLog
import com.caldario.android.ad.utils.StatusBarHelper
import com.caldario.android.ad.utils.UmengHelper
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import kotlin.system.exitProcess

abstract class SplashAdLauncherActivity : FragmentActivity(), IColdSplash {
    /**
     * The shown-ad counter lives in this view model, which outlives configuration-change
     * recreation, so the sequence position is kept across it.
     */
    internal val splashAdViewModel: SplashAdViewModel by viewModels()

    private lateinit var splashAdView: SplashAdView

    /**
     * Held weakly; if the ad is already collected, onDestroy finds nothing to destroy.
     */
    private var splashAdRef = WeakReference<Ad?>(null)

    /**
     * Total ads per launch; subclasses override to show several in a row.
     */
    protected open fun getSplashAdCount(): Int {
        return 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so the window is made translucent before the content view is
        // set.
        StatusBarHelper.translucent(this)
        super.onCreate(savedInstanceState)
        // 屏蔽返回键，避免竞态条件的发生
        onBackPressedDispatcher.addCallback {
        }
        splashAdView = AdSdk.adConfig.splashAdView
        setContentView(splashAdView.createContentView(this))
        splashAdView.startProgressAnimation()
        collectFlow()
    }

    private fun collectFlow() {
        lifecycleScope.launch {
            // collectLatest cancels the handling of an older state once a newer one arrives.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                launch {
                    splashAdViewModel.getAdInitState().collectLatest { state ->
                        if (state is AdSdk.AdInitState.BlockedByPrivacyDialog) {
                            showPrivacyDialog(object : PrivacyDialogBlockChain {
                                override fun onAccept(afterCall: () -> Unit) {
                                    // The agreement is stored before afterCall runs.
                                    AdLocalCache.isPrivacyAgree = true
                                    afterCall()
                                }

                                override fun onDenied() {
                                    // Denying ends the whole process with exit code 0.
                                    exitProcess(0)
                                }
                            }, AdSdk.adConfig.channelInfoProvider.getChannel() == "003")
                        } else if (state is AdSdk.AdInitState.Success) {
                            UmengHelper.onEvent(this@SplashAdLauncherActivity, "launch_splash")
                            loadSplashAd()
                        }
                    }
                }
            }
        }
    }

    private fun isLastSplashAd(): Boolean {
        // With a total of 3, only a counter of 2 counts as last.
        return splashAdViewModel.getCurrentSplashAdCount() == getSplashAdCount() - 1
    }

    internal fun loadSplashAd() {
        AdLog.d(
            "CJAdSdk.AdLoad.Splash",
            "loadSplashAd for count ${splashAdViewModel.getCurrentSplashAdCount()}， total ${getSplashAdCount()}"
        )
        // Reaching the total ends the sequence; with the default count of 1 this happens on the
        // second call, after the first ad's onAdFinished has incremented the counter.
        if (splashAdViewModel.getCurrentSplashAdCount() >= getSplashAdCount()) {
            onSplashAdFinished()
            return
        }
        // Each ad in the sequence reuses the same container.
        val splashContainer = splashAdView.findSplashContainer()
        AdLoaders.startSplashAd(
            activity = this,
            adContainer = splashContainer,
            isColdSplash = true,
            onAdSuccess = { ad ->
                AdLog.d("CJAdSdk.AdLoad.Splash", "splash ad loaded ")
                splashAdRef = WeakReference(ad)
                AdSdk.splashAdManager.updateSplashAdState(SplashAdState.LoadSuccess(ad))
            },
            onAdShown = {
                AdSdk.splashAdManager.updateSplashAdState(SplashAdState.Shown)
                AdLocalCache.splashAdShowTime = System.currentTimeMillis()
                AdLog.d("CJAdSdk.AdLoad.Splash", "splash ad showed.")
                if (isLastSplashAd()) {
                    // Only the last ad preloads an interstitial and stops the progress animation,
                    // so earlier ads keep the progress running.
                    AdLoaders.preloadInterstitialAd(this)
                    splashAdView.cancelProgressAnimation()
                }
            },
            onAdFinished = {
                AdLog.d("CJAdSdk.AdLoad.Splash", "splash ad finished.")
                splashAdRef.clear()
                // Move on to the next splash ad, or finish once all have been shown
                splashAdViewModel.setCurrentSplashAdCount(splashAdViewModel.getCurrentSplashAdCount() + 1)
                loadSplashAd()
            },
        )
    }

    private fun onSplashAdFinished() {
        // The manager is closed, main is launched, and only then is this activity finished, with a
        // fade transition applied after finish.
        AdSdk.splashAdManager.close()
        launchMain()
        finish()
        // API 34 has overrideActivityTransition; older versions use overridePendingTransition.
        if (Build.VERSION.SDK_INT >= 34) {
            overrideActivityTransition(
                OVERRIDE_TRANSITION_CLOSE,
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )
        } else {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // On the normal path close also ran in onSplashAdFinished, so it is called from both
        // places.
        AdSdk.splashAdManager.close()
        splashAdRef.get()?.destroy()
        splashAdRef.clear()
    }

    /**
     * Subclass starts the main screen; called once the sequence ends.
     */
    abstract fun launchMain()

    /**
     * Subclass shows the dialog and reports the choice through chain.
     */
    abstract fun showPrivacyDialog(chain: PrivacyDialogBlockChain, strictMode: Boolean)
}
