/*
 * States of the splash ad flow held in SplashAdManager's state flow; only LoadSuccess carries
 * data, the loaded Ad.
 */
package com.caldario.android.ad.core.splash

import com.caldario.android.ad.core.Ad

sealed interface SplashAdState {
    /**
     * 开屏广告关闭的状态
     */
    data object Closed : SplashAdState

    /**
     * 当前待命，没有发生任何事情
     */
    data object Idle : SplashAdState

    data class LoadSuccess(val ad: Ad) : SplashAdState

    /**
     * 开屏广告在加载的状态
     */
    data object Loading : SplashAdState

    data object Shown : SplashAdState
}
