package com.solrenix.kxlight

import android.app.Activity
import android.os.Looper.getMainLooper
import androidx.lifecycle.ProcessLifecycleInitializer
import androidx.startup.InitializationProvider
import com.caldario.adserver.StandInAdServer
import com.caldario.android.ad.cache.CacheFactory
import com.caldario.android.ad.core.AdSdk
import com.caldario.android.ad.repository.localcache.AdLocalCache
import io.flutter.embedding.engine.DartSide
import io.flutter.plugin.common.EventChannel
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Runs MainActivity with the stand-ins as the app runs: Dart's calls go through the Flutter
 * stand-in into PluginDelegate, the ad server answers on loopback. Activities that the app starts
 * are built and run by [settle].
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    val app get() = RuntimeEnvironment.getApplication()
    lateinit var dart: DartSide
    /**
     * Copy-on-write, so hasEvent and the asserts can iterate while a sink appends.
     */
    val events = CopyOnWriteArrayList<Map<*, *>>()
    val workFlow = CopyOnWriteArrayList<Any?>()
    val activities = mutableListOf<ActivityController<out Activity>>()

    @Before
    fun launchApp() {
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        // Runs before the activity is built, so the process lifecycle counts MainActivity's start
        // as the app coming to the foreground.
        ProcessLifecycleInitializer().create(app)
        // The server is started once per JVM: with the same port and a null key the running server
        // is reused and answers plain JSON.
        StandInAdServer.start(18765, null)
        // Reports are kept statically across tests; clearing them here makes every count start
        // from this launch.
        StandInAdServer.clearReports()
        // the SDK of an earlier test in this JVM would take this launch for a return to the foreground
        CacheFactory.init(app)
        AdLocalCache.splashAdShowTime = System.currentTimeMillis()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        activities += main
        dart = main.get().flutterEngine!!.dartSide
        // Listening before any call keeps the first events. An event on this channel that is not a
        // Map makes the cast throw.
        dart.listen("flutter_gromore_new_event", null, sink { events += it as Map<*, *> })
        dart.listen("flutter_gromore_new_event/work_flow", null, sink { workFlow += it })
    }

    /** Stops what the test opened, so that the process lifecycle doesn't count it in the next test. */
    @After
    fun closeActivities() {
        // Newest first, as they are stacked. Ones already destroyed are skipped.
        activities.reversed().forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        // Lets the destroy callbacks and posted work run before the next test starts.
        settle(10)
    }

    /**
     * Five rounds (500 ms of looper time) let the method's posted work run before the result is
     * read.
     */
    fun call(method: String, args: Map<String, Any?>? = null): DartSide.MethodResult =
        dart.invokeMethod("flutter_gromore_new", method, args).also { settle(5) }

    fun send(message: Any) {
        dart.sendMessage("flutter_gromore_new_message", message, null)
        settle(5)
    }

    /** initAd as Dart calls it, privacy agreed on the launch page, until the SDK start's last step (device info) is done. */
    fun initAd(vararg args: Pair<String, Any?>) {
        AdLocalCache.sysInfoReported = false
        // The wait below needs a saveDeviceInfo report newer than these.
        val done = reports("ad/saveDeviceInfo").size
        // Later pairs replace the defaults: initAd("rewardAdId" to "") sends an empty id.
        call("initAd", INIT_ARGS + args)
        send("receive-splash-privacy")
        // check throws IllegalStateException if the SDK isn't up within 300 rounds (30 s of looper
        // time).
        check(settle { AdSdk.isSdkInit() && reports("ad/saveDeviceInfo").size > done })
    }

    fun reports(path: String) = StandInAdServer.reports().filter { it.path == path }

    fun hasEvent(adUUID: String, action: String) = events.any { it["adUUID"] == adUUID && it["action"] == action }

    fun front(): Activity = activities.last().get()

    /**
     * Idles the main looper in steps of 100 ms until [until] holds (false after [rounds]), with short
     * sleeps for the server's and the image loader's threads; starts the activities started meanwhile, destroys finished ones.
     */
    fun settle(rounds: Int = 300, until: () -> Boolean = { false }): Boolean {
        repeat(rounds) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100))
            while (true) {
                // Drains every intent started in this round, building each activity up to resumed.
                val intent = shadowOf(app).nextStartedActivity ?: break
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(intent.component!!.className) as Class<Activity>
                activities += Robolectric.buildActivity(type, intent).setup()
            }
            // finish() alone leaves the activity alive here, so it is taken down. Destroyed ones
            // leave the list, so front() is the top live page.
            activities.filter { it.get().isFinishing && !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
            activities.removeAll { it.get().isDestroyed }
            if (until()) return true
            Thread.sleep(40)
        }
        return false
    }

    private fun sink(onEvent: (Any?) -> Unit) = object : EventChannel.EventSink {
        override fun success(event: Any?) = onEvent(event)
    }

    companion object {
        /**
         * SplashJobsTest moves splashAdShowTime back by the same 30 000 ms as reSplashTimeLimit.
         */
        val INIT_ARGS = mapOf(
            "appName" to "Test App", "version" to "1.0.0", "appClient" to "android", "projectId" to "1001",
            "channel" to "001", "realChannel" to "001", "pangolinId" to "5001001", "splashAdId" to "887001001",
            "rewardAdId" to "950001001", "interstitialAdId" to "950001002", "feedAdId" to "950001003",
            "fullAdId" to "950001004", "reSplashTimeLimit" to 30000, "accessPem" to "pem", "umKey" to "um"
        )
    }
}
