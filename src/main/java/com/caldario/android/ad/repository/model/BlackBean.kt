/*
 * Holds one nullable blacklist flag, kept as the raw string.
 */
package com.caldario.android.ad.repository.model

data class BlackBean(
    val isBlack: String?,  //是否黑名单 （1-是，0-不是）
)
