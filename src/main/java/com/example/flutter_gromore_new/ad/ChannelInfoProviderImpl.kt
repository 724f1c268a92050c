/*
 * Reads channel and real channel from the call's arguments on each get; a missing key yields an
 * empty string.
 */
package com.example.flutter_gromore_new.ad

import com.caldario.android.ad.core.config.ChannelInfoProvider
import io.flutter.plugin.common.MethodCall

/**
 * Channel info from initAd's arguments.
 */
class ChannelInfoProviderImpl(private val call: MethodCall) : ChannelInfoProvider {
    override fun getChannel(): String = call.stringArgument("channel")
    override fun getRealChannel(): String = call.stringArgument("realChannel")
}
