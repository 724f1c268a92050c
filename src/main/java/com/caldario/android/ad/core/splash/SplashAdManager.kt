/*
 * Tracks the app's visible activity and a splash ad state, and on each process start decides
 * whether to begin a splash ad flow. Activity callbacks keep a weak reference to the last started
 * or resumed activity. The process lifecycle observer's onStart checks the state, then in a
 * coroutine either marks it Loading and, for non-cold-splash activities, starts
 * HotSplashAdLauncherActivity, or sets Closed. registerActivityCallbacks and bindToLifecycle must
 * both be called for this to run.
 */
package com.caldario.android.ad.core.splash

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.caldario.android.ad.repository.localcache.AdLocalCache
import com.caldario.android.ad.utils.AdLog
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Implements both callback interfaces so one instance shares currentActivityRef and the state flow
 * between them.
 */
internal class SplashAdManager : Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {

    /**
     * Weak so a stopped activity can still be garbage collected; replaced on each start and
     * resume, and cleared only when that same activity is destroyed.
     */
    private var currentActivityRef = WeakReference<Activity?>(null)

    /**
     * Lazy, so ProcessLifecycleOwner is read only when a load is first launched.
     */
    private val appScope: LifecycleCoroutineScope by lazy {
        ProcessLifecycleOwner.get().lifecycleScope
    }

    /**
     * Starts Idle; Loading and Shown block new loads in startSplashAd, and any other value lets
     * one start.
     */
    private val _splashAdStateFlow = MutableStateFlow<SplashAdState>(SplashAdState.Idle)

    /**
     * 更新开屏广告状态
     */
    fun updateSplashAdState(newState: SplashAdState) {
        // The only way to set Shown or LoadSuccess, which this class never sets itself.
        _splashAdStateFlow.value = newState
    }


    /**
     * 注册生命周期回调
     */
    fun registerActivityCallbacks(app: Application) {
        app.registerActivityLifecycleCallbacks(this)
    }

    /**
     * 获取当前激活的 Activity 实例
     */
    fun getTopActivity(): Activity? = currentActivityRef.get()

    /**
     * 绑定应用生命周期感知
     */
    fun bindToLifecycle() {
        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        lifecycle.addObserver(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // A cold-splash activity resets the state to Idle, so a Loading or Shown left from an
        // earlier flow cannot block the new launch.
        if (activity is IColdSplash) {
            // 如果是开屏页面启动的情况，把 splashAdState 设置为 Idle
            AdLog.d("CJAdSdk.AdLoad.Splash", "code splash launch, set splashAdState to Idle")
            _splashAdStateFlow.value = SplashAdState.Idle
        }
        AdLog.d("CJAdSdk.AdLoad.Splash", "onActivityCreated ${activity.javaClass.name}")
    }

    override fun onActivityStarted(activity: Activity) {
        // Both start and resume overwrite the reference, so it follows the most recently visible
        // activity.
        currentActivityRef = WeakReference(activity)
        AdLog.d("CJAdSdk.AdLoad.Splash", "onActivityStarted ${activity.javaClass.name}")
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivityRef = WeakReference(activity)
        AdLog.d("CJAdSdk.AdLoad.Splash", "onActivityResumed ${activity.javaClass.name}")
    }

    override fun onActivityPaused(activity: Activity) {
        AdLog.d("CJAdSdk.AdLoad.Splash", "onActivityPaused ${activity.javaClass.name}")
    }

    override fun onActivityStopped(activity: Activity) {
        AdLog.d("CJAdSdk.AdLoad.Splash", "onActivityStopped ${activity.javaClass.name}")
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        AdLog.d("CJAdSdk.AdLoad.Splash", "onActivitySaveInstanceState ${activity.javaClass.name}")
    }

    override fun onActivityDestroyed(activity: Activity) {
        // 只在销毁的是当前记录的 Activity 时才清除引用
        if (currentActivityRef.get() === activity) {
            currentActivityRef.clear()
        }
        AdLog.d("CJAdSdk.AdLoad.Splash", "onActivityDestroyed ${activity.javaClass.name}")
    }

    // 设置为关闭状态
    fun close() {
        _splashAdStateFlow.value = SplashAdState.Closed
    }

    /**
     * 检查是否可以展示开屏广告
     */
    private fun canShowSplashAd(activity: Activity): Boolean {

        // 冷启动页面直接允许展示
        if (activity is IColdSplash) {
            return true
        }
        // Other activities defer to the rule held in AdLocalCache.
        return AdLocalCache.canShowSplashAd()
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        AdLog.d("CJAdSdk.AdLoad.Splash", "app enter from background, onStart")
        // The process ON_START fires when the app's first activity starts, so this covers a cold
        // launch as well as a return from background.
        startSplashAd()
    }

    private fun startSplashAd() {
        // A repeated onStart during Loading or Shown does nothing; Idle, Closed and LoadSuccess
        // all allow a new start.
        if (_splashAdStateFlow.value == SplashAdState.Loading){
            AdLog.d("CJAdSdk.AdLoad.Splash", "Splash is loading , skip load.")
            return
        }
        if (_splashAdStateFlow.value == SplashAdState.Shown) {
            AdLog.d("CJAdSdk.AdLoad.Splash", "Splash is showing , skip load.")
            return
        }
        appScope.launch {
            // A null reference, e.g. no activity started since registration or the last one
            // destroyed, ends the flow as Closed.
            val activity = currentActivityRef.get()
            if (activity != null) {
                if (canShowSplashAd(activity)) {
                    loadSplashAd(activity)
                } else {
                    close()
                }
            } else {
                close()
            }
        }


    }

    private fun isColdLaunch(): Boolean {
        // Reads the reference again rather than using the activity passed to loadSplashAd.
        val activity = currentActivityRef.get()
        return activity != null && activity is IColdSplash
    }

    private fun loadSplashAd(activity: Activity) {
        // Set first so that any onStart arriving during the load is skipped.
        _splashAdStateFlow.value = SplashAdState.Loading
        val isColdLaunch: Boolean = isColdLaunch()
        AdLog.d(
            "CJAdSdk.AdLoad.Splash",
            "SplashAdManager start to loadSplashAd , coldLaunch $isColdLaunch , from activity ${activity.javaClass.name}"
        )
        // A cold launch starts nothing here because the IColdSplash activity is already current; a
        // warm return starts HotSplashAdLauncherActivity with FLAG_ACTIVITY_NEW_TASK.
        if (!isColdLaunch) {
            val intent = Intent(activity, HotSplashAdLauncherActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            activity.startActivity(intent)
        }

    }


}
