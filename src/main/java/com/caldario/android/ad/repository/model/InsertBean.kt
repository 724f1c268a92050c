/*
 * Carries one insert-ad creative as parsed from JSON through the Gson key names, with all fourteen
 * properties held as nullable strings. It is Parcelable, so it can cross Android components:
 * writeToParcel flattens the fields and the Parcel constructor, reached through CREATOR, rebuilds
 * them. isVideo checks whether videoUrl has content, and getLayoutRes picks the layout from
 * templateId.
 */
package com.caldario.android.ad.repository.model

import android.os.Parcel
import android.os.Parcelable
import com.caldario.android.ad.core.R
import com.google.gson.annotations.SerializedName

data class InsertBean(
    @SerializedName("video_url")
    var videoUrl: String?,
    @SerializedName("jump_type")
    var jumpType: String?,
    @SerializedName("jump_url")
    var jumpUrl: String?,
    @SerializedName("top_url")
    var topUrl: String?,
    @SerializedName("down_url")
    var bottomUrl: String?,
    var title: String?,
    var intro: String?,
    @SerializedName("template_id")
    var templateId: String?,
    @SerializedName("logo_url")
    var logoUrl: String?,
    @SerializedName("button_text")
    var buttonText: String?,
    @SerializedName("button_text_color")
    var buttonTextColor: String?,
    @SerializedName("button_color")
    var buttonColor: String?,
    @SerializedName("button_border_color")
    var buttonBorderColor: String?,
    @SerializedName("ad_network")
    var adPlatform: String?,
) : Parcelable {

    /**
     * Reads the strings back by position, so this order must match writeToParcel exactly; adding,
     * removing or reordering a property in only one of the two shifts every later field into the
     * wrong slot.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    fun isVideo(): Boolean {
        // A null or empty videoUrl counts as not video, so "" gives false just as null does.
        return !videoUrl.isNullOrEmpty()
    }

    fun getLayoutRes(): Int {
        // The match is exact string equality, so "9" gives layout_template_insert_2, while null,
        // "12" or "09" fall through to the else branch and get layout_template_insert_1, the same
        // layout as "8".
        return when (templateId) {
            "8" -> R.layout.layout_template_insert_1
            "9" -> R.layout.layout_template_insert_2
            "10" -> R.layout.layout_template_insert_3
            "11" -> R.layout.layout_template_insert_4
            else -> R.layout.layout_template_insert_1
        }
    }

    /**
     * Parcel writes a null string as a marker that readString turns back into null, so absent
     * fields survive the round trip; flags are not used.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(videoUrl)
        parcel.writeString(jumpType)
        parcel.writeString(jumpUrl)
        parcel.writeString(topUrl)
        parcel.writeString(bottomUrl)
        parcel.writeString(title)
        parcel.writeString(intro)
        parcel.writeString(templateId)
        parcel.writeString(logoUrl)
        parcel.writeString(buttonText)
        parcel.writeString(buttonTextColor)
        parcel.writeString(buttonColor)
        parcel.writeString(buttonBorderColor)
        parcel.writeString(adPlatform)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so that Android finds the static CREATOR field that every
     * Parcelable needs.
     */
    companion object CREATOR : Parcelable.Creator<InsertBean> {
        override fun createFromParcel(parcel: Parcel): InsertBean {
            return InsertBean(parcel)
        }

        override fun newArray(size: Int): Array<InsertBean?> {
            return arrayOfNulls(size)
        }

        /**
         * These codes are strings rather than ints, matching the String type of adPlatform, so
         * they must be compared with string equality.
         */
        const val ADN_CSJ = "1"
        const val ADN_GDT = "3"
        const val ADN_BAIDU = "5"
        const val ADN_KS = "7"
    }
}
