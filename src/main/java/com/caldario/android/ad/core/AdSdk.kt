package com.caldario.android.ad.core

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.caldario.android.ad.cache.CacheFactory
import com.caldario.android.ad.core.config.AdConfig
import com.caldario.android.ad.core.splash.SplashAdManager
import com.caldario.android.ad.network.Result
import com.caldario.android.ad.repository.Repositories
import com.caldario.android.ad.repository.localcache.AdConfigCache
import com.caldario.android.ad.repository.localcache.AdLocalCache
import com.caldario.android.ad.repository.localcache.ReportBehaviorCache
import com.caldario.android.ad.utils.AdLog
import com.caldario.android.ad.utils.UmengHelper
import com.github.gzuliyujiang.oaid.DeviceIdentifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

private const val LOG_TAG = "CJAdSdk.AdInit"

/**
 * The ad SDK's entry point. init keeps the config and starts the SDK in the background; the start
 * waits for the privacy consent, then initialises GroMore and syncs the config from the ad server.
 */
object AdSdk {

    /**
     * Returned as is by getApiVersion.
     */
    private const val API_VERSION = "1.0.0"

    /**
     * How long the start waits for GroMore's start callback before it goes on without it.
     */
    private const val GROMORE_START_TIMEOUT_MS = 5000L

    sealed interface AdInitState {
        data object Idle : AdInitState
        data object BlockedByPrivacyDialog : AdInitState
        data object Success : AdInitState
    }

    /**
     * Ad image loading, blocking: loadAdBitmap must be called off the main thread.
     */
    interface AdImageLoader {
        /** Returns null when the url is missing or the image can't be loaded. */
        fun loadAdBitmap(context: Context, url: String?): Bitmap?
        fun displayImage(bitmap: Bitmap, imageView: ImageView, isGif: Boolean)
    }

    internal lateinit var application: Application

    lateinit var adConfig: AdConfig
        private set

    /**
     * Idle, then BlockedByPrivacyDialog while consent is pending, then Success once start ends.
     */
    private val _adInitState = MutableStateFlow<AdInitState>(AdInitState.Idle)
    val adInitState: StateFlow<AdInitState> = _adInitState.asStateFlow()

    /**
     * Kept in memory only: the host sets it again on every start.
     */
    @Volatile
    private var vip = false

    val isVip: Boolean
        get() = vip

    /**
     * Read from the cache each time, so a black flag saved on an earlier run holds before this run
     * syncs.
     */
    val isBlack: Boolean
        get() = AdConfigCache.isBlack

    internal val splashAdManager = SplashAdManager()

    val topActivity: Activity?
        get() = splashAdManager.getTopActivity()

    val adImageLoader: AdImageLoader = object : AdImageLoader {
        override fun loadAdBitmap(context: Context, url: String?): Bitmap? {
            if (url.isNullOrEmpty()) return null
            return try {
                // submit().get() blocks the calling thread until the image loads or fails; any
                // exception becomes null.
                Glide.with(context).asBitmap().load(url).submit().get()
            } catch (e: Exception) {
                AdLog.e(LOG_TAG, e, "load ad image failed, url $url")
                null
            }
        }

        /**
         * A gif is shown as its first frame: the bitmap is all this loader has.
         */
        override fun displayImage(bitmap: Bitmap, imageView: ImageView, isGif: Boolean) {
            imageView.setImageBitmap(bitmap)
        }
    }

    private val sdkScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Must be called on the main thread (the process lifecycle observer is added here). Returns at
     * once; adInitState tells how far the start has come.
     */
    fun init(application: Application, config: AdConfig) {
        this.application = application
        this.adConfig = config
        // The cache factory starts before AdLocalCache, whose values live in these caches.
        CacheFactory.init(application)
        AdLocalCache.init()
        UmengHelper.init(application)
        splashAdManager.registerActivityCallbacks(application)
        splashAdManager.bindToLifecycle()
        // Runs on the main dispatcher in its own scope, so init returns before the start ends.
        sdkScope.launch { start() }
    }

    /**
     * True only after every sync step has run, whether or not each succeeded.
     */
    fun isSdkInit(): Boolean = adInitState.value == AdInitState.Success

    fun setVip(isVip: Boolean) {
        vip = isVip
    }

    fun getApiVersion(): String = API_VERSION

    private suspend fun start() {
        // Rechecked after every wake; first suspends until the flow emits true.
        while (!AdLocalCache.isPrivacyAgree) {
            AdLog.d(LOG_TAG, "privacy not agreed, wait for it.")
            _adInitState.value = AdInitState.BlockedByPrivacyDialog
            AdLocalCache.privacyAgreeFlow.first { it }
        }
        // Read on IO as the lookup may block; with no OAID an empty one is stored and sent.
        val oaid = withContext(Dispatchers.IO) { DeviceIdentifier.getOAID(application) } ?: ""
        AdLocalCache.oaid = oaid
        AdLog.d(LOG_TAG, "oaid $oaid")

        // Only logged: the config sync runs even when GroMore failed or timed out.
        val groMoreStarted = startGroMore()
        AdLog.d(LOG_TAG, "GroMore started: $groMoreStarted")

        // Steps run in order, each after the previous one ends; a failing one does not stop the
        // rest.
        val repository = Repositories.adRepository
        syncStep("ad switch", { repository.loadAdSwitchV5(oaid).first() }) { it.save() }
        syncStep("launch app", { repository.launchApp(oaid) }) { it.save() }
        syncStep("ad loop config", { repository.loadAdLoopConfig() }) { it.save() }
        syncStep("black id", { repository.updateBlackId() }) {
            // The flag is only ever set here, never cleared by the start.
            if (it.isBlack == "1") AdConfigCache.isBlack = true
        }
        if (ReportBehaviorCache.canReportActive()) {
            // The flag is set only on success, so a failed report is tried again on the next
            // start.
            syncStep("active report", { repository.reportActive() }) { AdLocalCache.activeReported = true }
        }
        if (!AdLocalCache.sysInfoReported) {
            // Sent on every start until one report succeeds.
            syncStep("device info report", { repository.reportSysInfo() }) { AdLocalCache.sysInfoReported = true }
        }
        _adInitState.value = AdInitState.Success
        AdLog.d(LOG_TAG, "ad sdk init success.")
    }

    /**
     * Initialises GroMore with the pangolin id and waits for its start callback, at most
     * GROMORE_START_TIMEOUT_MS; false when it failed or didn't answer in time.
     */
    private suspend fun startGroMore(): Boolean {
        // appId and appName come from the host's config, read at this call.
        TTAdSdk.init(
            application,
            TTAdConfig.Builder()
                .appId(adConfig.adParamsProvider.getPangolinId())
                .appName(adConfig.appInfoProvider.getAppName())
                .useMediation(true)
                .build()
        )
        // On timeout the suspension is cancelled; a late callback sees isActive false and is
        // dropped, as is a second callback.
        return withTimeoutOrNull(GROMORE_START_TIMEOUT_MS) {
            suspendCancellableCoroutine { continuation ->
                TTAdSdk.start(object : TTAdSdk.Callback {
                    override fun success() {
                        if (continuation.isActive) continuation.resume(true)
                    }

                    override fun fail(code: Int, msg: String?) {
                        AdLog.e(LOG_TAG, "GroMore start failed, code $code, message $msg")
                        if (continuation.isActive) continuation.resume(false)
                    }
                })
            }
        } ?: false
    }

    /**
     * Runs one config sync step; a failure (the repository answers it as Result.Error) is only
     * logged, so the start goes on with the next one.
     */
    private suspend fun <T> syncStep(name: String, call: suspend () -> Result<T>, onSuccess: (T) -> Unit) {
        when (val result = call()) {
            is Result.Success -> {
                AdLog.d(LOG_TAG, "$name success.")
                onSuccess(result.data)
            }
            is Result.Error -> AdLog.e(
                LOG_TAG,
                "$name failed, code ${result.error.errorCode}, message ${result.error.errorMessage}"
            )
            else -> Unit
        }
    }
}
