/*
 * Holds one feed ad as read from JSON: its image, jump target, texts, button colours as strings,
 * template id and ad network code. getLayoutRes() turns the template id into the layout resource
 * used to show the ad, and the companion names the network codes.
 */
package com.caldario.android.ad.repository.model

import androidx.annotation.LayoutRes
import com.caldario.android.ad.core.R
import com.google.gson.annotations.SerializedName

data class FeedBean(
    var url: String?,//图片url
    var jumpType: String?,//跳转类型
    var jumpUrl: String?,//跳转path
    var topUrl: String?,
    var bottomUrl: String?,
    var title: String?,
    var intro: String?,
    @SerializedName("template_id")
    var templateId: String?,    //不同模板id
    @SerializedName("logo_url")
    var logoUrl: String?,   //logo图url
    @SerializedName("button_text")
    var buttonText: String?,  //按钮文字
    @SerializedName("button_text_color")
    var buttonTextColor: String?,  //按钮文字颜色
    @SerializedName("button_color")
    var buttonColor: String?,  //按钮背景色
    @SerializedName("button_border_color")
    var buttonBorderColor: String?,  //按钮边色
    @SerializedName("ad_network")
    var adPlatform: String?  //广告平台
) {

    companion object {
        const val ADN_CSJ = "1"            //穿山甲
        const val ADN_BAIDU = "5"          //百度
        const val ADN_GDT = "3"            //广点通
        const val ADN_KS = "7"             //快手
    }



    /**
     * Returns a distinct layout for templateId "1" to "7"; null or any other id, such as "8",
     * falls back to the same layout that "1" picks.
     */
    @LayoutRes
    fun getLayoutRes(): Int {

        var layoutRes = R.layout.layout_template_feed_1
        // Matching is exact on the string, so " 2" or "02" does not hit case "2" and gets the
        // fallback.
        when (templateId) {
            "1" -> {
                layoutRes = R.layout.layout_template_feed_1
            }

            "2" -> {
                layoutRes = R.layout.layout_template_feed_2
            }

            "3" -> {
                layoutRes = R.layout.layout_template_feed_3
            }

            "4" -> {
                layoutRes = R.layout.layout_template_feed_4
            }

            "5" -> {
                layoutRes = R.layout.layout_template_feed_5
            }

            "6" -> {
                layoutRes = R.layout.layout_template_feed_6
            }

            "7" -> {
                layoutRes = R.layout.layout_template_feed_7
            }
        }
        return layoutRes
    }
}
