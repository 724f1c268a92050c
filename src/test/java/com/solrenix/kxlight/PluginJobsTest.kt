/*
 * Drives the plugin's method channel the way Dart does. It checks the answers, the events sent
 * back for each adUUID, and the reports that reach the loopback ad server. Most tests call initAd
 * first, then write cache flags such as loop-play strategies or privacy and member state directly,
 * and only then make the call under test. The order of steps inside a test therefore decides the
 * outcome.
 */
package com.solrenix.kxlight

import android.graphics.drawable.BitmapDrawable
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.caldario.adserver.StandInAdServer
import com.caldario.android.ad.activity.LocalInsertAdActivity
import com.caldario.android.ad.activity.LocalRewardActivity
import com.caldario.android.ad.core.AdSdk
import com.caldario.android.ad.core.R
import com.caldario.android.ad.repository.localcache.AdLocalCache
import com.caldario.android.ad.repository.localcache.AdLoopPlayCache
import com.github.gzuliyujiang.oaid.DeviceIdentifier
import com.example.flutter_gromore_new.PluginDelegate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PluginJobsTest : AppTestBase() {

    @Test
    fun initAdSyncsConfigAndAnswersItsValues() {
        assertEquals("1.0.0", call("getApiVersion").result)
        // With activeReported cleared, this init can send the "active" behavior, and the single()
        // below expects it to be the only behavior report.
        AdLocalCache.activeReported = false
        initAd()
        // initAd only waits for the device-info report, so the behavior report is awaited
        // separately here.
        assertTrue(settle { reports("v3/report/behavior").isNotEmpty() })
        assertEquals("biz-1001", call("getBusinessId").result)
        assertEquals(true, call("isShowAd").result)
        val oaid = call("getOAID").result as String
        assertTrue(oaid.isNotEmpty())
        assertEquals(oaid, AdLocalCache.oaid)
        // The OAID answered to Dart, the cached one and the one in the launch report must be the
        // same string.
        assertEquals(oaid, reports("v3/report/launch").single().fields["oaid"])
        assertEquals("active", reports("v3/report/behavior").single().fields["behavior"])
    }

    @Test
    fun initWaitsForTheSplashPrivacyMessage() {
        AdLocalCache.isPrivacyAgree = false
        // Without privacy consent initAd still answers true. The SDK then waits in
        // BlockedByPrivacyDialog and sends no launch report until the splash privacy message
        // arrives.
        assertEquals(true, call("initAd", INIT_ARGS).result)
        settle(20)
        assertEquals(AdSdk.AdInitState.BlockedByPrivacyDialog, AdSdk.adInitState.value)
        assertTrue(reports("v3/report/launch").isEmpty())
        send("receive-splash-privacy")
        assertTrue(settle { reports("v3/report/launch").isNotEmpty() && AdSdk.isSdkInit() })
    }

    @Test
    fun blackListedDeviceIsShownNoAd() {
        // The OAID is black-listed as the library computes it for this app. The finally block
        // empties the list so that later tests in this JVM are shown ads.
        StandInAdServer.addBlackOaid(DeviceIdentifier.getOAID(app))
        try {
            initAd()
            assertEquals(false, call("isShowAd").result)
            call("showRewardVideoAd", mapOf("adUUID" to "r"))
            assertTrue(hasEvent("r", "onFail"))
        } finally {
            StandInAdServer.clearBlackOaids()
        }
    }

    @Test
    fun onlyMemberOneMeansNoAds() {
        initAd()
        call("setIsMember", mapOf("isMember" to "1"))
        call("showInterstitialAd", mapOf("adUUID" to "i"))
        assertTrue(hasEvent("i", "onFail"))
        // Each round sets "1" before the value under test. A false isVip therefore proves that
        // "true", "2" and null clear membership, not merely that membership was never set.
        for (notMember in listOf("true", "2", null)) {
            call("setIsMember", mapOf("isMember" to "1"))
            call("setIsMember", mapOf("isMember" to notMember))
            assertFalse(AdSdk.isVip)
        }
    }

    @Test
    fun homeWorkFlowAsksPrivacyThenVipOnce() {
        initAd()
        // The flags are cleared after initAd, so the work flow has both steps to ask.
        AdLocalCache.isPrivacyAgree = false
        AdLocalCache.vipDialogShowed = false
        call("startHomeWorkFlow")
        // workFlow holds every event of the work_flow channel, so list equality also proves that
        // no further step was sent.
        assertEquals(listOf("privacy"), workFlow)
        send("receive-privacy")
        assertTrue(AdLocalCache.isPrivacyAgree)
        assertEquals(listOf("privacy", "vipDialog"), workFlow)
        send("vip-ok")
        assertTrue(AdLocalCache.vipDialogShowed)
        call("startHomeWorkFlow")
        // A second start with both steps done sends nothing, so the size stays 2.
        assertEquals(2, workFlow.size)
    }

    @Test
    fun rewardTriesLocalAdThenGroMore() {
        initAd()
        // Strategy "1" makes this call take the local reward ad, which opens LocalRewardActivity.
        // Strategy "0" sends it to the other ad source, whose close event is awaited.
        AdLoopPlayCache.videoLoopPlay = "1"
        call("showRewardVideoAd", mapOf("adUUID" to "local"))
        assertTrue(settle { hasEvent("local", "onAdShow") })
        assertTrue(front() is LocalRewardActivity)
        AdLoopPlayCache.videoLoopPlay = "0"
        call("showRewardVideoAd", mapOf("adUUID" to "gromore"))
        assertTrue(settle { hasEvent("gromore", "onAdClose") })
        assertTrue(hasEvent("gromore", "onAdShow"))
        // INIT_ARGS + args lets the later pair win, so this init runs with an empty rewardAdId,
        // and the non-local path then ends in onFail.
        initAd("rewardAdId" to "")
        AdLoopPlayCache.videoLoopPlay = "0"
        call("showRewardVideoAd", mapOf("adUUID" to "none"))
        assertTrue(settle { hasEvent("none", "onFail") })
    }

    @Test
    fun interstitialTriesLocalAdThenGroMore() {
        initAd()
        AdLoopPlayCache.insertLoopPlay = "1"
        call("showInterstitialAd", mapOf("adUUID" to "local"))
        assertTrue(settle { front() is LocalInsertAdActivity })
        assertTrue(hasEvent("local", "onLoaded"))
        // The local interstitial is finished by hand, and settle destroys it before onAdClose is
        // awaited.
        front().finish()
        assertTrue(settle { hasEvent("local", "onAdClose") })
        AdLoopPlayCache.insertLoopPlay = "0"
        call("showInterstitialAd", mapOf("adUUID" to "gromore"))
        assertTrue(settle { hasEvent("gromore", "onAdClose") })
        assertTrue(hasEvent("gromore", "onLoaded"))
        initAd("interstitialAdId" to "")
        AdLoopPlayCache.insertLoopPlay = "0"
        call("showInterstitialAd", mapOf("adUUID" to "none"))
        assertTrue(settle { hasEvent("none", "onFail") })
    }

    @Test
    fun feedViewShowsLocalTemplateOrGroMoreAd() {
        initAd()
        AdLoopPlayCache.feedLoopPlay = "1"
        // View id 1 with width 300. The template text appears at once, but its image is loaded on
        // another thread, which is why the BitmapDrawable check polls with settle.
        val local = dart.createPlatformView(PluginDelegate.FEED_VIEW_TYPEID, 1, mapOf("adUUID" to "l", "width" to 300))
        assertTrue(settle { hasEvent("l", "onAdShow") })
        assertTrue(viewTexts(local).contains("Local feed ad"))
        assertTrue(settle { local.findViewById<ImageView>(R.id.template_image)?.drawable is BitmapDrawable })
        AdLoopPlayCache.feedLoopPlay = "0"
        val gromore = dart.createPlatformView(PluginDelegate.FEED_VIEW_TYPEID, 2, mapOf("adUUID" to "g", "width" to 300))
        assertTrue(settle { hasEvent("g", "onAdShow") })
        // The non-local feed view's only text is "AD".
        assertEquals(listOf("AD"), viewTexts(gromore))
    }

    /**
     * Collects the text of every TextView (subclasses included) depth-first through nested
     * ViewGroups; any other view adds nothing.
     */
    private fun viewTexts(view: android.view.View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { viewTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
