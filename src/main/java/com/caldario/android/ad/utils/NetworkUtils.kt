package com.caldario.android.ad.utils

import android.content.Context
import android.net.ConnectivityManager
import com.caldario.android.ad.core.AdSdk

object NetworkUtils {

    /**
     * Whether the active network is connected, read from AdSdk.application; false when there is
     * no active network.
     */
    @Suppress("DEPRECATION")
    fun isNetworkConnected(): Boolean {
        // as? gives null instead of throwing. Comparing with == true turns a missing manager or
        // network into false.
        val manager = AdSdk.application.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return manager?.activeNetworkInfo?.isConnected == true
    }
}
