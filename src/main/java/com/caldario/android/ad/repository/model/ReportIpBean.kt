/*
 * Response model for the IP report call; every field defaults to null.
 */
package com.caldario.android.ad.repository.model

data class ReportIpBean(
    val businessId: String? =null,
    val ip: String? =null,
    val ipCity: String?=null,
)
