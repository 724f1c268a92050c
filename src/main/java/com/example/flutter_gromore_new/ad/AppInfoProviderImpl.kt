/*
 * Reads the app's version, name, client and project id from the call's arguments on every get; a
 * missing key reads as empty text.
 */
package com.example.flutter_gromore_new.ad

import com.caldario.android.ad.core.config.AppInfoProvider
import io.flutter.plugin.common.MethodCall

/**
 * App info from initAd's arguments.
 */
class AppInfoProviderImpl(private val call: MethodCall) : AppInfoProvider {
    override fun getVersion(): String = call.stringArgument("version")
    override fun getAppName(): String = call.stringArgument("appName")
    override fun getAppClient(): String = call.stringArgument("appClient")
    override fun getProjectId(): String = call.stringArgument("projectId")
}
