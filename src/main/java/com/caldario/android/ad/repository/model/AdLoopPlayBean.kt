package com.caldario.android.ad.repository.model

import com.caldario.android.ad.repository.localcache.AdLoopPlayCache
import com.google.gson.annotations.SerializedName

data class AdLoopPlayBean(
    @SerializedName("videoLoopPlay")
    var videoLoopPlay: String = "",

    @SerializedName("feedLoopPlay")
    var feedLoopPlay : String = "",

    @SerializedName("splashLoopPlay")
    var splashLoopPlay : String = "",

    @SerializedName("insertLoopPlay")
    var insertLoopPlay : String = ""
){
    /**
     * Each of the four fields falls back to "101001" independently when empty, so a partial
     * response still stores a value for every slot.
     */
    fun save(){
        // Gson leaves a field null when its key is present with a null value, despite the
        // non-null type and the default, so null counts as empty.
        if (videoLoopPlay.isNullOrEmpty()) {
            AdLoopPlayCache.videoLoopPlay = "101001"
        } else {
            AdLoopPlayCache.videoLoopPlay = videoLoopPlay
        }
        if (feedLoopPlay.isNullOrEmpty()) {
            AdLoopPlayCache.feedLoopPlay = "101001"
        } else {
            AdLoopPlayCache.feedLoopPlay = feedLoopPlay
        }

        if (splashLoopPlay.isNullOrEmpty()) {
            AdLoopPlayCache.splashLoopPlay = "101001"
        } else {
            AdLoopPlayCache.splashLoopPlay = splashLoopPlay
        }

        if (insertLoopPlay.isNullOrEmpty()) {
            AdLoopPlayCache.insertLoopPlay = "101001"
        } else {
            AdLoopPlayCache.insertLoopPlay = insertLoopPlay
        }
    }
}
