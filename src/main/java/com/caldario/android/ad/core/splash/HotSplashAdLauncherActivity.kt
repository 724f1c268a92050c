/*
 * Full-screen activity that hosts a splash ad shown when the app comes back to the foreground.
 * onCreate makes the status bar translucent, builds its content from the configured SplashAdView,
 * blocks the back button and starts the progress animation. It then asks AdLoaders to load a
 * non-cold splash into that view's container. Load success keeps the ad weakly and publishes
 * LoadSuccess. Showing the ad publishes Shown, records the show time and stops the animation. When
 * the ad finishes, the activity closes the manager, clears the container, finishes itself and
 * starts an interstitial. onDestroy publishes Closed and destroys the ad if it is still reachable.
 */
package com.caldario.android.ad.core.splash

import android.os.Bundle
import androidx.activity.addCallback
import androidx.fragment.app.FragmentActivity
import com.caldario.android.ad.core.Ad
import com.caldario.android.ad.core.AdLoaders
import com.caldario.android.ad.core.AdSdk
import com.caldario.android.ad.repository.localcache.AdLocalCache
import com.caldario.android.ad.utils.AdLog
import com.caldario.android.ad.utils.StatusBarHelper
import java.lang.ref.WeakReference

private const val LOG_TAG = "CJAdSdk.AdLoad.Splash"

internal class HotSplashAdLauncherActivity : FragmentActivity() {

    /**
     * Starts empty; if no ad loaded or the ad was already collected, get() returns null and
     * onDestroy skips destroy.
     */
    private var splashAdRef: WeakReference<Ad> = WeakReference(null)

    private lateinit var splashAdView: SplashAdView

    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarHelper.translucent(this)
        super.onCreate(savedInstanceState)
        splashAdView = AdSdk.adConfig.splashAdView
        setContentView(splashAdView.createContentView(this))
        // The empty callback consumes back presses, so the user cannot leave the splash early.
        onBackPressedDispatcher.addCallback {}
        splashAdView.startProgressAnimation()
        AdLoaders.startSplashAd(
            activity = this,
            adContainer = splashAdView.findSplashContainer(),
            isColdSplash = false,
            onAdSuccess = { ad ->
                splashAdRef = WeakReference(ad)
                AdSdk.splashAdManager.updateSplashAdState(SplashAdState.LoadSuccess(ad))
                AdLog.d(LOG_TAG, "hot splash ad onAdLoaded")
            },
            onAdShown = {
                AdLog.d(LOG_TAG, "hot splash ad onAdShow")
                AdSdk.splashAdManager.updateSplashAdState(SplashAdState.Shown)
                AdLocalCache.splashAdShowTime = System.currentTimeMillis()
                splashAdView.cancelProgressAnimation()
            },
            onAdFinished = {
                AdLog.d(LOG_TAG, "hot splash ad onAdFinished")
                AdSdk.splashAdManager.close()

                splashAdView.removeAllViewsInContainer()

                this@HotSplashAdLauncherActivity.finish()

                AdLoaders.startInterstitialAd(this@HotSplashAdLauncherActivity)
            }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy, including after onAdFinished has already called close, so Closed
        // is always the last state published.
        AdSdk.splashAdManager.updateSplashAdState(SplashAdState.Closed)
        splashAdRef.get()?.destroy()
        splashAdRef.clear()
    }
}
