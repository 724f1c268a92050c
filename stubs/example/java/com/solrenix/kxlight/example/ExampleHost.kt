// Stand-in for the Flutter app's Dart side (the README's example host), not the real app.
package com.solrenix.kxlight.example

import android.app.Activity
import android.os.Looper.getMainLooper
import android.view.ViewGroup
import androidx.lifecycle.ProcessLifecycleInitializer
import androidx.startup.InitializationProvider
import com.caldario.adserver.StandInAdServer
import com.caldario.android.ad.core.AdSdk
import com.example.flutter_gromore_new.PluginDelegate
import com.solrenix.kxlight.MainActivity
import io.flutter.embedding.engine.DartSide
import io.flutter.plugin.common.EventChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Runs MainActivity under Robolectric with the stand-ins and plays Dart's part: listens on both
 * event channels, calls initAd, agrees to privacy, then calls the plugin's methods and makes a
 * feed view. It prints every call with its answer, every event and the activity in front; it
 * checks nothing. Run it with `mvn test -Dtest=ExampleHost`.
 *
 * The main looper is paused (Robolectric's default): every wait idles it in bounded rounds that
 * move the clock on by [STEP_MS], with short real sleeps for the server's answers on other
 * threads. An activity started meanwhile is built and run; a finished one is destroyed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ExampleHost {

    private val controllers = mutableListOf<ActivityController<out Activity>>()
    private val events = CopyOnWriteArrayList<Any?>()
    private lateinit var dart: DartSide

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        ProcessLifecycleInitializer().create(app)
        StandInAdServer.start(18765, null)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        controllers += main
        println("[host] MainActivity launched")
        printFront()
        dart = checkNotNull(main.get().flutterEngine).dartSide

        println("[dart] listen $EVENT_CHANNEL: ${dart.listen(EVENT_CHANNEL, null, printer(EVENT_CHANNEL))}")
        println("[dart] listen $WORK_FLOW_CHANNEL: ${dart.listen(WORK_FLOW_CHANNEL, null, printer(WORK_FLOW_CHANNEL))}")

        call("initAd", INIT_ARGS)
        println("[dart] message $MESSAGE_CHANNEL: receive-splash-privacy")
        dart.sendMessage(MESSAGE_CHANNEL, "receive-splash-privacy") { answer -> println("[dart] message answer: $answer") }
        val inited = settle(INIT_ROUNDS) { AdSdk.isSdkInit() }
        println("[host] init ${if (inited) "done" else "not done"}: ${AdSdk.adInitState.value}")
        printFront()

        call("getApiVersion")
        call("isShowAd")
        call("getOAID")
        call("getBusinessId")
        call("setIsMember", mapOf("isMember" to "0"))
        call("showRewardVideoAd", mapOf("adUUID" to "reward-1"), SHOW_ROUNDS) { adEnded("reward-1") }
        call("showInterstitialAd", mapOf("adUUID" to "interstitial-1"), SHOW_ROUNDS) { adEnded("interstitial-1") }

        println("[dart] create platform view ${PluginDelegate.FEED_VIEW_TYPEID} #1, width 360 dp")
        val feedView = dart.createPlatformView(
            PluginDelegate.FEED_VIEW_TYPEID, 1, mapOf("adUUID" to "feed-1", "width" to 360)
        )
        // Flutter lays the platform view into its own page; here it goes into MainActivity's.
        main.get().addContentView(
            feedView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        settle(SHOW_ROUNDS) { eventFor("feed-1") != null }
        println("[host] feed view: ${(feedView as ViewGroup).childCount} child view(s)")
        printFront()
        println("[dart] dispose platform view #1")
        dart.disposePlatformView(1)
        settle()
        println("[host] done: ${events.size} event(s)")
    }

    /** Calls method as Dart does, waits until [until] holds (by default: an answer came) and prints. */
    private fun call(
        method: String,
        args: Map<String, Any?>? = null,
        rounds: Int = CALL_ROUNDS,
        until: (DartSide.MethodResult) -> Boolean = { it.isAnswered }
    ) {
        println("[dart] -> $method ${args ?: ""}")
        val result = dart.invokeMethod(METHOD_CHANNEL, method, args)
        settle(rounds) { until(result) }
        println("[dart] <- $method: $result")
        printFront()
    }

    /**
     * Idles the main looper for at most [rounds] rounds, until [until] holds; runs the activities
     * started meanwhile and destroys the finished ones.
     */
    private fun settle(rounds: Int = CALL_ROUNDS, until: () -> Boolean = { false }): Boolean {
        repeat(rounds) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(STEP_MS))
            runStartedActivities()
            if (until()) return true
            Thread.sleep(SLEEP_MS)
        }
        return false
    }

    private fun runStartedActivities() {
        val app = RuntimeEnvironment.getApplication()
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: break
            val className = intent.component?.className ?: continue
            println("[host] activity started: ${className.substringAfterLast('.')}")
            try {
                @Suppress("UNCHECKED_CAST")
                val activityClass = Class.forName(className) as Class<Activity>
                controllers += Robolectric.buildActivity(activityClass, intent).setup()
            } catch (e: Exception) {
                println("[host] activity $className failed to start: $e")
                e.printStackTrace(System.out)
            }
        }
        for (controller in controllers.filter { it.get().isFinishing && !it.get().isDestroyed }) {
            println("[host] activity finished: ${controller.get().javaClass.simpleName}")
            controller.pause().stop().destroy()
        }
        controllers.removeAll { it.get().isDestroyed }
    }

    private fun printFront() {
        val front = controllers.lastOrNull()?.get()?.javaClass?.simpleName
        val sdkTop = AdSdk.topActivity?.javaClass?.simpleName
        println("[host] in front: $front (SDK's top activity: $sdkTop)")
    }

    private fun printer(channel: String) = object : EventChannel.EventSink {
        override fun success(event: Any?) {
            events += event
            println("[event] $channel: $event")
        }
    }

    private fun eventFor(adUUID: String): Map<*, *>? {
        return events.filterIsInstance<Map<*, *>>().lastOrNull { it["adUUID"] == adUUID }
    }

    /** The ad of adUUID closed or failed. */
    private fun adEnded(adUUID: String): Boolean {
        return events.filterIsInstance<Map<*, *>>()
            .any { it["adUUID"] == adUUID && (it["action"] == "onAdClose" || it["action"] == "onFail") }
    }

    private companion object {
        const val METHOD_CHANNEL = "flutter_gromore_new"
        const val MESSAGE_CHANNEL = "flutter_gromore_new_message"
        const val EVENT_CHANNEL = "flutter_gromore_new_event"
        const val WORK_FLOW_CHANNEL = "flutter_gromore_new_event/work_flow"

        const val STEP_MS = 100L
        const val SLEEP_MS = 20L
        const val CALL_ROUNDS = 20
        const val INIT_ROUNDS = 400
        const val SHOW_ROUNDS = 150

        /** initAd's arguments as the Dart side sends them (the splash look values are strings). */
        val INIT_ARGS = mapOf(
            "appName" to "Example App",
            "version" to "1.0.0",
            "appClient" to "android",
            "projectId" to "1001",
            "channel" to "001",
            "realChannel" to "001",
            "pangolinId" to "5001001",
            "splashAdId" to "887001001",
            "rewardAdId" to "950001001",
            "interstitialAdId" to "950001002",
            "feedAdId" to "950001003",
            "fullAdId" to "950001004",
            "reSplashTimeLimit" to 30000,
            "splashBackground" to "#FFFFFF",
            "progressColor" to "#FF8A00",
            "progressText" to "Loading",
            "progressTextColor" to "#333333",
            "progressBackgroundColor" to "#EEEEEE",
            "progressMarginBottom" to "80",
            "thumbIcon" to "",
            "accessPem" to "example-access-pem",
            "umKey" to "example-umeng-key"
        )
    }
}
