package com.caldario.android.ad.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.caldario.android.ad.activity.AdWebViewActivity

object JumpHelper {
    private const val TAG = "CJAdSdk.AdLoad.Jump"

    /**
     * Opens an ad's landing target: http(s) links in [AdWebViewActivity], any other URI (deep
     * links, market links) through ACTION_VIEW. An empty [jumpUrl] does nothing. [jumpType] is
     * only logged; the URL's scheme decides where it opens.
     */
    fun jump(activity: Activity, jumpType: String, jumpUrl: String) {
        AdLog.d(TAG, "jump type: $jumpType, url: $jumpUrl")
        if (jumpUrl.isEmpty()) return
        if (jumpUrl.startsWith("http://", true) || jumpUrl.startsWith("https://", true)) {
            AdWebViewActivity.launch(activity, jumpUrl)
            return
        }
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(jumpUrl)))
        } catch (e: ActivityNotFoundException) {
            AdLog.e(TAG, e, "no app handles $jumpUrl")
        }
    }
}
