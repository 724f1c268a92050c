package com.caldario.android.ad.utils

import android.content.Context
import com.caldario.android.ad.core.AdSdk
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

object UmengHelper {

    /**
     * Starts analytics with the app key and channel from AdSdk.adConfig, so AdSdk must be
     * initialised first. No push secret is used.
     */
    fun init(context: Context) {
        val adConfig = AdSdk.adConfig
        // Registers as a phone-type device. The empty last argument leaves the push secret unset.
        UMConfigure.init(context, adConfig.umengAppKey, adConfig.channelInfoProvider.getChannel(), UMConfigure.DEVICE_TYPE_PHONE, "")
    }

    fun onEvent(context: Context, event: String) {
        MobclickAgent.onEvent(context, event)
    }
}
