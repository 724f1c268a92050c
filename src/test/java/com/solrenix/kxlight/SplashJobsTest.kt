/*
 * Walks the splash pages the plugin opens. These are the cold splash from initAdForSplash, the hot
 * splash when MainActivity returns to the foreground after the interval, the one-off showSplashAd,
 * and the path taken when the local turn is not picked. Each test watches the child of the SDK's
 * splash container and the front activity while settle starts new activities and destroys finished
 * ones.
 */
package com.solrenix.kxlight

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.caldario.android.ad.activity.AdWebViewActivity
import com.caldario.android.ad.activity.LocalInsertAdActivity
import com.caldario.android.ad.core.AdSdk
import com.caldario.android.ad.core.splash.HotSplashAdLauncherActivity
import com.caldario.android.ad.repository.localcache.AdLocalCache
import com.caldario.android.ad.repository.localcache.AdLoopPlayCache
import com.example.flutter_gromore_new.page.splash.AdSplashActivity
import com.example.flutter_gromore_new.page.splash.BaseSplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters

/** Runs by name: the cold splash first, as its local-or-GroMore turn counts loads since the process start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class SplashJobsTest : AppTestBase() {

    /**
     * An ImageView means the local splash was shown, a TextView reading "AD" means the other ad
     * source, and null means no splash.
     */
    private fun splash(): View? = AdSdk.adConfig.splashAdView.findSplashContainer().getChildAt(0)

    @Test
    fun coldSplashWaitsForPrivacyThenShowsTheLocalSplashAndGoesToMain() {
        // Without consent, initAdForSplash stops at the privacy step and the SDK stays unstarted.
        AdLocalCache.isPrivacyAgree = false
        call("initAd", INIT_ARGS)
        call("initAdForSplash")
        val page = front()
        assertTrue(page is BaseSplashActivity)
        assertEquals(listOf("privacy"), workFlow)
        assertFalse(AdSdk.isSdkInit())
        send("receive-splash-privacy")
        assertTrue(settle { splash() is ImageView })
        // a tap opens the landing page over the splash, which stays until the user comes back
        splash()!!.performClick()
        settle(1)
        val landing = front()
        assertTrue(landing is AdWebViewActivity)
        val pageController = activities.first { it.get() === page }
        // Pausing the splash page as the landing page covers it; for 40 rounds it must not finish.
        pageController.pause()
        settle(40)
        assertFalse(page.isFinishing)
        landing.finish()
        settle(1)
        // Once the landing page is gone and the splash page resumes, the page finishes and
        // MainActivity follows.
        pageController.resume()
        assertTrue(settle { page.isDestroyed })
        assertTrue(front() is MainActivity)
    }

    @Test
    fun hotSplashOpensOnlyAfterTheIntervalThenAnInterstitial() {
        val main = activities[0]
        // Stops MainActivity and brings it back, so the process lifecycle sees a trip to the
        // background and back.
        fun backAndFront() {
            main.pause().stop()
            settle(10)
            main.restart().resume()
            settle(5)
        }
        // before privacy consent and the SDK start the hot splash page closes at once, with no ad
        AdLocalCache.isPrivacyAgree = false
        call("initAd", INIT_ARGS)
        // 30 s ago equals reSplashTimeLimit 30000, so the interval has passed, yet without consent
        // no ad page stays open.
        AdLocalCache.splashAdShowTime = System.currentTimeMillis() - 30_000
        backAndFront()
        assertTrue(front() is MainActivity)
        // settle returns false here because MainActivity stays in front for all 40 rounds.
        assertFalse(settle(40) { front() !is MainActivity })
        send("receive-splash-privacy")
        check(settle { AdSdk.isSdkInit() })
        AdLoopPlayCache.insertLoopPlay = "1"
        // A show time of now means the interval has not passed, so no hot splash opens.
        AdLocalCache.splashAdShowTime = System.currentTimeMillis()
        backAndFront()
        assertTrue(front() is MainActivity)
        AdLocalCache.splashAdShowTime = System.currentTimeMillis() - 30_000
        backAndFront()
        val hot = front()
        assertTrue(hot is HotSplashAdLauncherActivity)
        assertTrue(settle { splash() != null })
        // With insertLoopPlay "1" the local interstitial follows the hot splash, and by then the
        // hot page is destroyed.
        assertTrue(settle { front() is LocalInsertAdActivity })
        assertTrue(hot.isDestroyed)
    }

    @Test
    fun showSplashAdShowsOneSplashAndCloses() {
        initAd()
        AdLoopPlayCache.splashLoopPlay = "1"
        call("showSplashAd")
        val page = front()
        assertTrue(page is AdSplashActivity)
        assertTrue(settle { splash() is ImageView })
        assertTrue(settle { page.isDestroyed })
        assertTrue(front() is MainActivity)
    }

    @Test
    fun splashRotationFallsBackToGroMoreThenToMain() {
        initAd()
        // Strategy "0" skips the local splash, so the "AD" view is shown before MainActivity.
        AdLoopPlayCache.splashLoopPlay = "0"
        call("initAdForSplash")
        val page = front()
        assertTrue(settle { (splash() as? TextView)?.text == "AD" })
        assertTrue(settle { page.isDestroyed && front() is MainActivity })
        // With an empty splashAdId nothing is shown, and a new MainActivity comes straight to the
        // front.
        initAd("splashAdId" to "")
        AdLoopPlayCache.splashLoopPlay = "0"
        val main = front()
        call("initAdForSplash")
        assertTrue(settle { front() is MainActivity && front() !== main })
        assertNull(splash())
    }
}
