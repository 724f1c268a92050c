/*
 * Builds the shared splash view, starts its progress animation and asks AdLoaders for a non-cold
 * splash ad in the view's container. The progress stops once the ad shows, and the page finishes
 * after the ad is done. The loaded ad is held only weakly and is destroyed with the page.
 */
package com.example.flutter_gromore_new.page.splash

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.caldario.android.ad.core.Ad
import com.caldario.android.ad.core.AdLoaders
import com.caldario.android.ad.core.AdSdk
import java.lang.ref.WeakReference

/**
 * Shows one splash ad on Dart's request (showSplashAd) and closes when it is finished.
 */
class AdSplashActivity : FragmentActivity() {

    private var splashAdRef = WeakReference<Ad?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Before initAd there is no splash look nor GroMore to ask.
        if (!AdSdk.isSdkInit()) {
            finish()
            return
        }
        val splashAdView = AdSdk.adConfig.splashAdView
        setContentView(splashAdView.createContentView(this))
        splashAdView.startProgressAnimation()
        AdLoaders.startSplashAd(
            activity = this,
            adContainer = splashAdView.findSplashContainer(),
            isColdSplash = false,
            onAdSuccess = { ad -> splashAdRef = WeakReference(ad) },
            onAdShown = { splashAdView.cancelProgressAnimation() },
            onAdFinished = {
                splashAdView.removeAllViewsInContainer()
                finish()
            }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroying here covers both the normal finish and a page closed before the ad ends.
        splashAdRef.get()?.destroy()
        splashAdRef.clear()
    }
}
