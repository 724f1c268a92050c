/*
 * Robolectric tests that drive the SDK's local reward, interstitial and landing-page activities
 * through the same method-channel calls Dart makes, then inspect views, dialogs and the events the
 * plugin sends back. Helpers from AppTestBase (call, settle, front, hasEvent, initAd, app) run the
 * looper and find the front activity. The small helpers here read and click views on that activity
 * and on the latest dialog, settling after each click.
 */
package com.solrenix.kxlight

import android.net.Uri
import android.view.View
import android.view.View.GONE
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.caldario.android.ad.activity.AdWebViewActivity
import com.caldario.android.ad.activity.LocalInsertAdActivity
import com.caldario.android.ad.activity.LocalRewardActivity
import com.caldario.android.ad.core.R
import com.caldario.android.ad.core.reward.CountDownViewModel
import com.caldario.android.ad.repository.localcache.AdLoopPlayCache
import com.caldario.android.ad.utils.JumpHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog.getLatestDialog

class AdActivitiesTest : AppTestBase() {
    /**
     * Throws NullPointerException if the front activity has no such view, so a missing id fails
     * the test at the lookup.
     */
    private fun <T : View> v(id: Int): T = front().findViewById<T>(id)!!
    private fun text(id: Int) = v<TextView>(id).text.toString()
    private fun click(id: Int) = v<View>(id).performClick().also { settle(3) }
    /**
     * Uses Robolectric's latest shown dialog, so call it only while the intended dialog is the
     * newest one.
     */
    private fun dialogClick(id: Int) = getLatestDialog().findViewById<View>(id)!!.performClick().also { settle(3) }

    /** initAd, then the local ad every time. */
    private fun initLocal() {
        initAd()
        AdLoopPlayCache.videoLoopPlay = "1"
        AdLoopPlayCache.insertLoopPlay = "1"
    }

    private fun reward(u: String): LocalRewardActivity {
        call("showRewardVideoAd", mapOf("adUUID" to u))
        // This is check, not assert: if the page or onAdShow does not arrive within 50 settle
        // rounds, the test stops here with IllegalStateException.
        check(settle(50) { front() is LocalRewardActivity } && hasEvent(u, "onAdShow"))
        return front() as LocalRewardActivity
    }

    /** Job 15 from Dart; the countdown runs through the page's CountDownViewModel (the stand-in video errors, which pauses it). */
    @Test
    fun localRewardCountdownLeaveDialogRewardAndJump() {
        initLocal()
        var a = reward("r1")
        assertTrue(text(R.id.tv_reward_time).matches(Regex("奖励将于\\d+s后发放")))
        click(R.id.iv_close)
        // Remaining seconds are read right after the close tap opens the leave dialog, and the
        // dialog's tip must quote the same number.
        val left = a.viewModel.remaining
        val tip = getLatestDialog().findViewById<TextView>(R.id.tv_tip)!!
        assertEquals("观看视频${left}s后即可获得奖励", tip.text)
        // paused: at most the tick already under way, and the dialog keeps the time it opened with
        Thread.sleep(2500)
        settle(3)
        assertTrue(a.viewModel.remaining >= left - 1)
        assertEquals("观看视频${left}s后即可获得奖励", tip.text)
        dialogClick(R.id.tv_continue)
        // After continuing, the countdown must drop below left and the on-page text must show the
        // model's current value.
        assertTrue(settle { a.viewModel.remaining < left && text(R.id.tv_reward_time) == "奖励将于${a.viewModel.remaining}s后发放" })
        click(R.id.iv_close)
        dialogClick(R.id.tv_give_up)
        // Giving up closes the page, returns to MainActivity and sends onAdClose for r1.
        assertTrue(a.isDestroyed && front() is MainActivity && hasEvent("r1", "onAdClose"))

        a = reward("r2")
        click(R.id.iv_bottom)
        // The bottom image opens the in-page web view with the jump URL the page was started with.
        assertEquals(a.intent.getStringExtra("jumpUrl"), shadowOf(v<WebView>(R.id.fixedWebView)).lastLoadedUrl)
        click(R.id.iv_web_close)
        // A one-second count is started directly on the model so the test need not wait out the
        // full countdown; ll being hidden marks its end.
        a.viewModel.startCountDown(1)
        assertTrue(settle { v<View>(R.id.ll).visibility == GONE })
        click(R.id.iv_close)
        assertTrue(a.isDestroyed && hasEvent("r2", "onAdClose"))
    }

    /** A count started after the model sat idle for seconds still runs down. */
    @Test
    fun countDownStartsAfterIdle() {
        val m = CountDownViewModel()
        Thread.sleep(5000)
        m.startCountDown(2)
        assertTrue(settle { m.remaining < 2 })
    }

    /** Job 16 from Dart: the server answers an image or a video ad at random, so show until each way out was taken. */
    @Test
    fun localInsertImageAndVideoAdsCloseToDart() {
        initLocal()
        val done = mutableSetOf<String>()
        var n = 0
        // Three outcomes are needed (image close, video skip, video feedback); the cap of 40
        // requests bounds the loop when random answers keep repeating one kind.
        while (done.size < 3 && n++ < 40) {
            val u = "i$n"
            call("showInterstitialAd", mapOf("adUUID" to u))
            check(settle(50) { front() is LocalInsertAdActivity } && hasEvent(u, "onLoaded"))
            val b = (front() as LocalInsertAdActivity).insertBean
            assertEquals(b.title, text(R.id.template_title))
            assertTrue(settle { v<ImageView>(R.id.top_image).drawable != null })
            if (!b.isVideo()) {
                assertEquals(GONE, v<View>(R.id.video_container).visibility)
                assertEquals(View.VISIBLE, v<View>(R.id.icon_close).visibility)
                click(R.id.icon_close)
                done += "image"
            } else {
                assertEquals(GONE, v<View>(R.id.icon_close).visibility)
                click(R.id.btn_mute)
                assertTrue(v<View>(R.id.btn_mute).isSelected)
                click(R.id.btn_mute)
                assertFalse(v<View>(R.id.btn_mute).isSelected)
                // The first video takes skip and every later one takes feedback, whose reason tap
                // must close the page back to MainActivity.
                done += if ("skip" !in done) "skip".also { click(R.id.btn_skip) } else "feedback".also {
                    click(R.id.btn_feedback)
                    assertTrue(front() is LocalInsertAdActivity)
                    dialogClick(R.id.tv_feedback_reason_1)
                }
            }
            assertTrue(front() is MainActivity && hasEvent(u, "onAdClose"))
        }
        assertEquals(3, done.size)
    }

    /** Job 17: an http jump opens the landing page; the title rule, back with and without history, close. */
    @Test
    fun adWebViewTitleBackAndClose() {
        val url = app.getString(R.string.ad_base_url) + "landing/x.html"
        // Round 0 leaves by the back button with no history and round 1 by the close button; both
        // must end on MainActivity.
        for (i in 0..1) {
            JumpHelper.jump(front(), "1", url)
            settle(3)
            val web = front() as AdWebViewActivity
            val wv = shadowOf(v<WebView>(R.id.fixedWebView))
            assertEquals(url, wv.lastLoadedUrl)
            for ((t, shown) in listOf("Landing page" to "Landing page", "www.x.com" to "", "http://x" to "")) {
                wv.webChromeClient.onReceivedTitle(v(R.id.fixedWebView), t)
                assertEquals(shown, text(R.id.tv_sgad_title))
            }
            if (i == 0) {
                // a pay link that no app here handles leaves the page open, by either callback
                shadowOf(app).checkActivities(true)
                val pay = "weixin://wap/pay?x"
                val req = object : WebResourceRequest {
                    override fun getUrl() = Uri.parse(pay)
                    override fun isForMainFrame() = true
                    override fun isRedirect() = false
                    override fun hasGesture() = true
                    override fun getMethod() = "GET"
                    override fun getRequestHeaders() = emptyMap<String, String>()
                }
                // Both the String and the WebResourceRequest overloads must report the link as
                // handled.
                @Suppress("DEPRECATION")
                assertTrue(wv.webViewClient.shouldOverrideUrlLoading(v(R.id.fixedWebView), pay))
                assertTrue(wv.webViewClient.shouldOverrideUrlLoading(v(R.id.fixedWebView), req))
                assertTrue(front() === web && !web.isFinishing)
                // With history, a back tap calls goBack once and leaves the page open; without
                // history, the next back tap closes it.
                wv.setCanGoBack(true)
                click(R.id.iv_sgad_back)
                assertTrue(wv.goBackInvocations == 1 && !web.isFinishing)
                wv.setCanGoBack(false)
                click(R.id.iv_sgad_back)
            } else click(R.id.iv_web_close)
            assertTrue(web.isDestroyed && front() is MainActivity)
        }
    }
}
