/*
 * Holds raw ad-config strings from the server, and save() copies them into AdConfigCache, turning
 * "1" flags into booleans and giving missing text a default.
 */
package com.caldario.android.ad.repository.model

import com.caldario.android.ad.repository.localcache.AdConfigCache

data class AdConfigBean(
    val isBlack: String?,  //是否黑名单 （1-是，0-不是）
    val isCompliant: String?, //合规策略
    val compliantAdInit: String?, //合规图标是否需要点击才展示广告（1-是，0-不是）
    val businessId: String?, //业务配置ID
    val blackType: String? //黑名单状态 （1-是，0-不是）
) {

    fun save() {
        AdConfigCache.isBlack = isBlack == "1"
        AdConfigCache.isCompliant = isCompliantOn()
        // Unlike the other flags, a missing value counts as on: null or "1" gives true, while "0"
        // gives false.
        AdConfigCache.compliantAdInit = compliantAdInit == null || compliantAdInit == "1"
        AdConfigCache.businessId = businessId ?: ""
        AdConfigCache.blackType = blackType ?: "0"
    }

    private fun isCompliantOn(): Boolean {
        return isCompliant == "1"
    }
}
