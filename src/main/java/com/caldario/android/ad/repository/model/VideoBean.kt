/*
 * Video ad response model; every field is nullable and has no default.
 */
package com.caldario.android.ad.repository.model

data class VideoBean(
    var videoUrl:String?,
    var jumpType:String?,
    var jumpUrl:String?,
    var imgUrl:String?
)
