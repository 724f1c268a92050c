/*
 * App identity strings from the host, printed in AdConfig.toString.
 */
package com.caldario.android.ad.core.config

interface AppInfoProvider {
    fun getVersion(): String
    fun getAppName(): String
    fun getAppClient(): String
    fun getProjectId(): String
}
