/*
 * Checks the ad library's rules on cached config: loop-play rotation, when the "active" report is
 * due, and how server beans are saved into the caches with defaults. It also covers the response
 * converter's decrypt-or-plain choice, the mapping from template id to layout, and the counters
 * and once-only behavior reports of reportCpm. Most tests write the cache objects directly after
 * CacheFactory.init and read them back. Only the last one goes through initAd and the server.
 */
package com.solrenix.kxlight

import com.caldario.adserver.StandInAdServer
import com.caldario.android.ad.cache.CacheFactory
import com.caldario.android.ad.network.ApiResponse
import com.caldario.android.ad.network.converter.AESResponseConverter
import com.caldario.android.ad.repository.ReportHelper
import com.caldario.android.ad.repository.ReportHelper.AdPositionType.*
import com.caldario.android.ad.repository.localcache.*
import com.caldario.android.ad.repository.model.*
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hnnl.android.utils.aes.AESUtil
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.*
import org.junit.Test

class RulesTest : AppTestBase() {

    @Test
    fun loopPlayRotatesOverTheStrategy() {
        CacheFactory.init(app)
        // Sets the strategy, then calls canLoadLocalReward n times; each call moves the rotation
        // on by one.
        fun loads(strategy: String, n: Int) = AdLoopPlayCache.run { videoLoopPlay = strategy; List(n) { canLoadLocalReward() } }
        // An empty strategy allows the local ad on every call.
        assertEquals(List(3) { true }, loads("", 3))
        val r = loads("10", 4)
        // The rotation counter carries over from earlier calls, so only alternation relative to
        // the first result is checked.
        assertEquals(listOf(r[0], !r[0], r[0], !r[0]), r)
        val w = loads("110", 6)
        // "110" repeats after three calls, with two of the three allowing the local ad.
        assertEquals(w.take(3), w.drop(3))
        assertEquals(2, w.take(3).count { it })
        // "2" is neither 0 nor 1 and gives false on each call.
        assertEquals(listOf(false, false), loads("2", 2))
    }

    @Test
    fun canReportActiveFollowsThePlan() {
        CacheFactory.init(app)
        // Fixes the thresholds (delayActivateCpm 1000, topAdCount 5, adValueCount 2) and the
        // counters, then asks whether active is due.
        fun can(plan: Int, total: Int = 0, ads: Int = 0, valued: Int = 0, reported: Boolean = false): Boolean {
            ReportBehaviorCache.apply { activatePlan = plan; delayActivateCpm = 1000; topAdCount = 5; adValueCount = 2 }
            AdLocalCache.apply { activeReported = reported; totalCpm = total; currentTotalAdCount = ads; currentAdValueCount = valued }
            return ReportBehaviorCache.canReportActive()
        }
        // Once reported, nothing is due. Plan 2 needs totalCpm of at least 1000: 999 gives false
        // and 1000 gives true. Plan 4 is true here only for 5 ads with 2 valued, while 0/0, 6/6
        // and 3/1 give false. Plans 1, 3 and 0 are true while unreported.
        assertEquals(
            listOf(false, false, false, true, false, false, false, true, true, true, true),
            listOf(can(1, reported = true), can(2, 1000, reported = true), can(2, 999), can(2, 1000), can(4),
                can(4, 0, 6, 6), can(4, 0, 3, 1), can(4, 0, 5, 2), can(1), can(3), can(0))
        )
    }

    @Test
    fun beansSaveIntoTheCaches() {
        CacheFactory.init(app)
        fun config() = AdConfigCache.run { listOf(isBlack, isCompliant, compliantAdInit, businessId, blackType) }
        // Null businessId, compliantAdInit and blackType are saved as "", true and "0".
        AdConfigBean("1", "1", null, null, null).save()
        assertEquals(listOf(true, true, true, "", "0"), config())
        AdConfigBean("0", "0", "0", "b", "1").save()
        assertEquals(listOf(false, false, false, "b", "1"), config())
        // An empty or null strategy, and the absent insertLoopPlay, are all saved as "101001"; a
        // given strategy is kept as it is.
        Gson().fromJson("""{"videoLoopPlay":"1100","feedLoopPlay":"","splashLoopPlay":null}""", AdLoopPlayBean::class.java).save()
        AdLoopPlayCache.run { assertEquals(listOf("1100", "101001", "101001", "101001"), listOf(videoLoopPlay, feedLoopPlay, splashLoopPlay, insertLoopPlay)) }
        // The ten constructor arguments land in the ten fields in this order.
        ReportBehaviorBean(1, 2, 3, 4, 5, 6, 7, 8, 9, 10).save()
        ReportBehaviorCache.run {
            assertEquals((1..10).toList(), listOf(cpmComplete, activatePlan, delayActivateCpm, lowSplashCpmFilter, topAdCount,
                adValueCount, splashCpmValue, videoCpmValue, insertCpmValue, feedCpmValue))
        }
    }

    @Test
    fun converterDecryptsOrKeepsThePlainBody() {
        val adapter = Gson().getAdapter(object : TypeToken<ApiResponse<AdLoopPlayBean>>() {})
        fun convert(key: String, body: String) = AESResponseConverter(Gson(), adapter, key).convert(body.toResponseBody()).data?.videoLoopPlay
        val json = """{"code":200,"msg":"ok","data":{"videoLoopPlay":"10"}}"""
        val key = "0123456789abcdef"
        // With an empty key the plain JSON is read. With a key, both an AESUtil-encrypted body and
        // an unencrypted one parse to "10".
        assertEquals(listOf("10", "10", "10"), listOf(convert("", json), convert(key, AESUtil.encrypt(json, key)), convert(key, json)))
        // The trailing "{}" makes the plain body invalid JSON, so the converter throws.
        assertThrows(Exception::class.java) { convert("", "$json{}") }
    }

    @Test
    fun templateIdsPickTheirLayouts() {
        // template_id is written as a quoted string, or as JSON null when id is null.
        fun <T> bean(type: Class<T>, id: String?) = Gson().fromJson("{\"template_id\":${id?.let { "\"$it\"" }}}", type)
        fun ids(kind: String, n: List<Int>) = n.map { app.resources.getIdentifier("layout_template_${kind}_$it", "layout", app.packageName) }
        // Insert ids "8" to "11" pick layouts 1 to 4. "08" does not match "8", and it falls back
        // to layout 1, as null does.
        assertEquals(ids("insert", listOf(1, 2, 3, 4, 1, 1)), listOf("8", "9", "10", "11", "08", null).map { bean(InsertBean::class.java, it).getLayoutRes() })
        // Feed ids 1 to 7 pick their own layouts, while 8 and null fall back to layout 1.
        assertEquals(ids("feed", (1..7) + 1 + 1), ((1..8).map { "$it" } + null).map { bean(FeedBean::class.java, it).getLayoutRes() })
    }

    /** Job 18: counters, valued ads per position, the once-only reports. */
    @Test
    fun reportCpmCountsAndSendsTheDueReportsOnce() {
        // The fraction and surrounding spaces are dropped; text that cannot be parsed, and null,
        // give 0.
        assertEquals(listOf(1200, 300, 0, 0), listOf("1200.50", " 300 ", "x", null).map(ReportHelper::toCpmInt))
        initAd()
        ReportBehaviorCache.apply {
            activatePlan = 2; delayActivateCpm = 1500; cpmComplete = 2500
            splashCpmValue = 500; videoCpmValue = 1000; insertCpmValue = 700; feedCpmValue = 300
        }
        AdLocalCache.apply {
            activeReported = false; accessCpmReported = false; reActiveReported = false
            // A registration time two days back is what makes the first reportCpm send "reActive".
            totalCpm = 0; currentTotalAdCount = 0; currentAdValueCount = 0; registerTime = System.currentTimeMillis() - 2 * 86_400_000L
        }
        StandInAdServer.clearReports()
        val sent = mutableListOf<String>()
        fun behaviors() = reports("v3/report/behavior").map { it.fields["behavior"] }
        var total = 0
        // Reports one cpm and adds it to the expected total and behaviors. It waits until the
        // server holds the new reportCpm and exactly the expected behaviors, then checks totalCpm,
        // the ad count n and the valued count.
        fun cpm(position: ReportHelper.AdPositionType, ecpm: Int, valued: Int, vararg due: String) {
            val n = reports("v3/report/reportCpm").size + 1
            ReportHelper.reportCpm("csj", position, ecpm)
            total += ecpm
            sent += due
            assertTrue(settle { reports("v3/report/reportCpm").size == n && behaviors() == sent })
            assertEquals(listOf(total, n, valued), AdLocalCache.run { listOf(totalCpm, currentTotalAdCount, currentAdValueCount) })
        }
        // 999 < videoCpmValue 1000, so it is not valued. 1000 is valued (1), and the total 1999
        // reaches delayActivateCpm 1500 under plan 2, giving "active". Splash 600 ≥ 500 is valued
        // (2), and 2599 ≥ cpmComplete 2500 gives "accessCpm". Interstitial 600 < 700 is not
        // valued.
        cpm(RewardVideo, 999, 0, "reActive")
        cpm(RewardVideo, 1000, 1, "active")
        cpm(Splash, 600, 2, "accessCpm")
        cpm(Interstitial, 600, 2)
        AdLocalCache.registerTime = System.currentTimeMillis()
        AdLocalCache.reActiveReported = false
        // Feed 299 < 300 is not valued, and with registerTime now reset, "reActive" is not sent
        // again.
        cpm(Feed, 299, 2)
        // Extra rounds let any late, unexpected behavior report arrive before the final
        // comparison.
        settle(10)
        assertEquals(sent, behaviors())
        reports("v3/report/reportCpm").last().fields.run { assertEquals(listOf("csj", "299", "Feed"), listOf(get("platform"), get("cpm"), get("position"))) }
    }
}
