package com.caldario.android.ad.utils

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

@Suppress("DEPRECATION")
object StatusBarHelper {

    /**
     * Draws the content behind a transparent status bar.
     */
    fun translucent(activity: Activity) {
        val window = activity.window
        // FLAG_TRANSLUCENT_STATUS makes the system draw its own tint and ignore statusBarColor, so
        // it is cleared first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // statusBarColor only takes effect while this flag is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        // The new flags are ORed into the current ones so earlier bits survive. LAYOUT_STABLE
        // keeps the insets fixed when the bars show or hide.
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    /**
     * Dark status bar icons for a light page (API 23+, ignored below); keeps the flags set by
     * [translucent].
     */
    fun setStatusBarLightMode(activity: Activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        val decorView = activity.window.decorView
        decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}
