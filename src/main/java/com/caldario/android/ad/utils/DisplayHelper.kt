package com.caldario.android.ad.utils

import android.content.Context
import android.content.res.Resources

object DisplayHelper {

    /**
     * Converts pixels to dp with the system display density, rounded to the nearest dp; needs no
     * Context so it can be called before any view exists.
     */
    fun pxToDp(px: Int): Int {
        // Adding 0.5 and then truncating rounds to the nearest dp. For example, 50 px at density
        // 3.0 is 16.67 + 0.5 = 17.17, which gives 17 dp.
        return (px / Resources.getSystem().displayMetrics.density + 0.5f).toInt()
    }

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    /**
     * Reads the platform's "status_bar_height" dimen; 0 when the platform does not define it.
     */
    fun getStatusBarHeight(context: Context): Int {
        // getIdentifier returns 0 for an unknown name, hence the > 0 check.
        val resId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resId > 0) context.resources.getDimensionPixelSize(resId) else 0
    }
}
