/*
 * The render events a renderer reports; reward ads add invalid and reward events.
 */
package com.caldario.android.ad.core

interface AdRenderCallback {
    fun onAdShow(ad: Ad, w: Int, h: Int)
    fun onAdShowFail(code: Int, message: String)
    fun onAdClicked(ad: Ad)
    fun onAdClosed(ad: Ad)
}

interface RewardAdRenderCallback : AdRenderCallback {
    fun onInvalid(code: Int)
    fun onReward()
}
