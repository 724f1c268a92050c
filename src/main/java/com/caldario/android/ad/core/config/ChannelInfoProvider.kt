/*
 * Channel and real channel names from the host, printed by AdConfig.toString.
 */
package com.caldario.android.ad.core.config

interface ChannelInfoProvider {
    fun getChannel(): String
    fun getRealChannel(): String
}
