/*
 * Connects Flutter to the ad SDK: `onMethodCall` routes calls from Flutter to SDK setup, the VIP
 * flag, splash activities, reward and interstitial ads, and the home workflow. Ad results go back
 * to Flutter as maps through `eventSink`, which this class receives as the stream handler of an
 * event channel. Workflow prompts for privacy and VIP dialogs go out on a separate work_flow event
 * channel. Flutter answers those prompts on a basic message channel, and the answer resumes the
 * dialog chain stored by `startHomeWorkFlow`. Creating an instance registers both listener
 * channels and publishes it through the weak companion reference.
 */
package com.example.flutter_gromore_new

import android.app.Activity
import android.content.Intent
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.caldario.android.ad.core.AdLoaders
import com.caldario.android.ad.core.AdSdk
import com.caldario.android.ad.core.PrivacyDialogBlockChain
import com.caldario.android.ad.core.VipDialogBlockChain
import com.caldario.android.ad.core.config.AdConfig
import com.caldario.android.ad.core.config.UserIdProvider
import com.caldario.android.ad.repository.localcache.AdConfigCache
import com.caldario.android.ad.repository.localcache.AdLocalCache
import com.caldario.android.ad.workflow.WorkFlows
import com.example.flutter_gromore_new.ad.AdParamsProviderImpl
import com.example.flutter_gromore_new.ad.AppInfoProviderImpl
import com.example.flutter_gromore_new.ad.ChannelInfoProviderImpl
import com.example.flutter_gromore_new.ad.SplashAdViewImpl
import com.example.flutter_gromore_new.event.AdEvent
import com.example.flutter_gromore_new.page.splash.AdSplashActivity
import com.example.flutter_gromore_new.page.splash.BaseSplashActivity
import com.example.flutter_gromore_new.view.NativeViewFactory
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec
import java.lang.ref.WeakReference

/**
 * The activity passed in is used to launch activities, to run callbacks on the UI thread, and to
 * supply the application for SDK setup.
 */
class PluginDelegate(private val activity: Activity, private val flutterPluginBinding: FlutterPlugin.FlutterPluginBinding):
    MethodChannel.MethodCallHandler, EventChannel.StreamHandler{

    /**
     * Set by `onListen` and cleared by `onCancel`; `addEvent` drops events while it is null.
     */
    private var eventSink: EventChannel.EventSink? = null
    private var messageChannel: BasicMessageChannel<Any>? = null
    private val tag = "cqw"

    /**
     * 工作流回调
     */
    var workFlowEventSink: EventChannel.EventSink? = null
        /**
         * Only this class writes it: the work_flow stream handler sets it on listen and clears it
         * on cancel, and the workflow callbacks send nothing while it is null.
         */
        private set

    /**
     * The instance is published before the channels are registered, and each new delegate replaces
     * the previous one in `instance`.
     */
    init {
        instance = WeakReference(this)
        addMessageListener()
        addWorkFlowEventListener()
    }

    companion object {
        /**
         * A weak reference, so holding it does not stop the delegate or its activity from being
         * garbage collected.
         */
        var instance: WeakReference<PluginDelegate>? = null
        /**
         * View type id under which `registerNativeView` registers the factory; the Flutter side
         * must use the same string.
         */
        const val FEED_VIEW_TYPEID = "plugins.com.caldario.flutter/feed_view"
    }

    /**
     * Returns null when the activity is a plain `Activity` rather than a `FragmentActivity`.
     */
    fun getActivity(): FragmentActivity? {
        return if(activity is FragmentActivity) activity else null
    }

    /**
     * Not called from `init`, so the native feed view exists only after the host calls this; the
     * factory receives this delegate.
     */
    fun registerNativeView() {
        val factory = NativeViewFactory(flutterPluginBinding.binaryMessenger, this)
        flutterPluginBinding.platformViewRegistry.registerViewFactory(FEED_VIEW_TYPEID, factory)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getApiVersion" -> {
                result.success(AdSdk.getApiVersion())
            }
            "initAd" -> {
                initAd(call, result)
            }
            "getBusinessId" -> {
                result.success(AdConfigCache.businessId)
            }
            "setIsMember" -> {
                val isMember: String? = call.argument<String>("isMember")
                // The flag is parsed as an integer string: "1" gives VIP, while "0", "abc" or a
                // missing argument all become 0 and turn VIP off.
                val isMemberInt = isMember?.toIntOrNull() ?: 0
                AdSdk.setVip(isMemberInt == 1)
                result.success(true)
            }
            "initAdForSplash" -> {
                initAdForSplash()
            }
            "isShowAd" -> {
                // Replies with the inverse of `isBlack`, so a blacklisted config tells Flutter not
                // to show ads.
                if (AdConfigCache.isBlack) result.success(false)
                else result.success(true)
            }
            "getOAID" -> {
                result.success(AdLocalCache.oaid)
            }
            "startHomeWorkFlow" -> {
                startHomeWorkFlow()
            }
            "showSplashAd" -> {
                showSplashAd()
            }
            "showRewardVideoAd" -> {
                showRewardVideoAd(call)
            }
            "showInterstitialAd" -> {
                showInterstitialAd(call)
            }
            else -> {

            }
        }
    }

    /**
     * 监听flutter消息
     */
    private fun addMessageListener() {
        // The channel name and codec must match the Flutter side or its messages never arrive
        // here.
        messageChannel = BasicMessageChannel(
            flutterPluginBinding.binaryMessenger,
            "flutter_gromore_new_message",
            StandardMessageCodec()
        )
        messageChannel?.setMessageHandler { message, _ ->
            Log.d(tag, "Receive Message From Flutter------>>$message")
            // Messages are expected to be strings.
            val text = message as String
            // "receive-privacy" resumes the stored privacy chain, and "receive-splash-privacy"
            // only records consent in the local cache. Any other text counts as VIP acceptance, so
            // both chains must already be set by the workflow callbacks.
            if(text == "receive-privacy") {
                // 已接收到隐私协议
                privacyChain.onAccept { }
            }else if(text == "receive-splash-privacy") {
                // 启动页已接收隐私协议
                AdLocalCache.isPrivacyAgree = true
            }else {
                // 已接收VIP
                vipDialogChain.onAccept({ })
            }
        }
    }

    /**
     * 工作流回调
     */
    private fun addWorkFlowEventListener() {
        val eventChannel = EventChannel(flutterPluginBinding.binaryMessenger, "flutter_gromore_new_event/work_flow")
        eventChannel.setStreamHandler(object : EventChannel.StreamHandler{
            override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                // A null sink is ignored, and any earlier sink is kept.
                if (events != null) {
                    workFlowEventSink = events
                }
            }

            override fun onCancel(arguments: Any?) {
                workFlowEventSink = null
            }
        })
    }

    /**
     * 展示插页广告
     */
    private fun showInterstitialAd(call: MethodCall) {
        // Until the SDK is initialised this does nothing and sends no event to Flutter.
        if(AdSdk.isSdkInit()) {
            // A missing adUUID becomes an empty string; the id is echoed in every event so Flutter
            // can match results to its request.
            val adUUID = call.argument<String>("adUUID") ?: ""
            AdLoaders.startInterstitialAd(
                activity,
                { ad ->
                    // 插页广告加载成功
                    val adEvent = AdEvent("interstitialType", "onLoaded", adUUID, HashMap())
                    addEvent(adEvent)
                },
                {
                    addEvent(AdEvent("interstitialType", "onAdClose", adUUID, HashMap()))
                },
                {
                    addEvent(AdEvent("interstitialType", "onFail", adUUID, HashMap()))
                }
            )
        }
    }

    /**
     * 展示激励视频广告
     */
    private fun showRewardVideoAd(call: MethodCall) {
        if(AdSdk.isSdkInit()) {
            Log.e(tag, "11==" + call.argument<String>("adUUID"))
            val adUUID = call.argument<String>("adUUID") ?: ""
            // The three callbacks map to "onAdShow", "onAdClose" and "onFail" under type
            // "rewardVideoType".
            AdLoaders.startRewardAd(
                activity,
                {
                    addEvent(AdEvent("rewardVideoType", "onAdShow", adUUID, HashMap()))
                },
                {
                    addEvent(AdEvent("rewardVideoType", "onAdClose", adUUID, HashMap()))
                },
                { _ ->
                    addEvent(AdEvent("rewardVideoType", "onFail", adUUID, HashMap()))
                }
            )
        }else {
            Log.e(tag, "222222222222")
        }
    }

    /**
     * 新启动页
     */
    private fun initAdForSplash() {
        // Starts the splash activity without replying to `result`.
        activity.startActivity(Intent(activity, BaseSplashActivity::class.java))
    }

    /**
     * 展示开屏广告
     */
    private fun showSplashAd() {
        // Opens `AdSplashActivity` on top of the current activity.
        activity.startActivity(Intent(activity, AdSplashActivity::class.java))
    }

    /**
     * 初始化广告sdk
     */
    private fun initAd(call: MethodCall, result: MethodChannel.Result) {
        val application = activity.application
        // Builds the config from the call's arguments; missing "accessPem" or "umKey" values
        // become empty strings.
        val config = AdConfig(
            AppInfoProviderImpl(call),
            AdParamsProviderImpl(call),
            UserIdProvider.Empty,
            ChannelInfoProviderImpl(call),
            SplashAdViewImpl(
                call.argument<String>("splashBackground"),
                call.argument<String>("progressColor"),
                call.argument<String>("progressText"),
                call.argument<String>("progressTextColor"),
                call.argument<String>("progressBackgroundColor"),
                call.argument<String>("progressMarginBottom"),
                call.argument<String>("thumbIcon")
            ),
            null,
            call.argument<String>("accessPem") ?: "",
            call.argument<String>("umKey") ?: ""
        )
        AdSdk.init(application, config)
        // Replies true as soon as `AdSdk.init` returns.
        result.success(true)
    }


    /**
     * 启动工作流
     */
    private fun startHomeWorkFlow() {
        // Each dialog callback stores its chain and then sends a string on the work_flow channel
        // from the UI thread, so Flutter can show the dialog and reply later on the message
        // channel.
        WorkFlows.startMainFlow(activity, object: WorkFlows.MainFlowCallback {
            override fun onFlowComplete() {
                super.onFlowComplete()
            }

            override fun showPrivacyDialog(
                privacyDialogBlockChain: PrivacyDialogBlockChain,
                isStrictMode: Boolean
            ) {
                // Kept so that `addMessageListener` can call `onAccept` on this chain when Flutter
                // confirms.
                privacyChain = privacyDialogBlockChain
                activity.runOnUiThread {
                    workFlowEventSink?.success("privacy")
                }
            }

            override fun showVipDialog(vipDialogBlockChain: VipDialogBlockChain) {
                // Replaces any earlier VIP chain; the next non-privacy message accepts this one.
                vipDialogChain = vipDialogBlockChain
                activity.runOnUiThread {
                    workFlowEventSink?.success("vipDialog")
                }
            }

        })
    }


    /**
     * 回调事件
     */
    fun addEvent(event: Any) {
        // Events are dropped when no Flutter listener is attached. An `AdEvent` is converted to a
        // map and posted on the UI thread; any other value is sent directly on the calling thread.
        if(eventSink == null) return
        if(event is AdEvent) {
            Log.d(tag, "EventChannel addEvent event:${event.toMap()}")
            activity.runOnUiThread {
                eventSink?.success(event.toMap())
            }
        }else {
            eventSink?.success(event)
        }
    }

    /**
     * Assigned only in the `startHomeWorkFlow` callbacks; reading either one earlier throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var privacyChain: PrivacyDialogBlockChain
    private lateinit var vipDialogChain: VipDialogBlockChain

    /**
     * 广告加载事件
     */
    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        // A null sink is ignored, and the previous `eventSink` stays in place.
        if (events == null) return
        Log.d(tag, "EventChannel onListen arguments:$arguments")
        this.eventSink = events
    }

    override fun onCancel(arguments: Any?) {
        Log.d(tag, "EventChannel onCancel")
        // After cancel, `addEvent` returns early until Flutter listens again.
        this.eventSink = null
    }
}
