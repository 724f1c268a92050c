/*
 * Turns each platform-view creation from Dart into a FeedPlatformView whose FrameLayout is handed
 * to AdLoaders.startFeedAd, at a pixel width derived from the arguments. The view keeps the shown
 * ad so that dispose can destroy it. A disposed flag lets a late onShow throw away an ad that
 * arrived after Flutter dropped the view.
 */
package com.example.flutter_gromore_new.view

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.caldario.android.ad.core.Ad
import com.caldario.android.ad.core.AdLoaders
import com.caldario.android.ad.utils.DisplayHelper
import com.example.flutter_gromore_new.PluginDelegate
import com.example.flutter_gromore_new.event.AdEvent
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * Makes the feed ad views (view type [PluginDelegate.FEED_VIEW_TYPEID]). Creation arguments:
 * "adUUID" (echoed in the events) and "width" in dp (the screen width when missing). The view's
 * events go to Dart through the delegate's event channel as "feedType" [AdEvent]s, so
 * [messenger] is not used.
 */
class NativeViewFactory(
    private val messenger: BinaryMessenger,
    private val delegate: PluginDelegate
) : PlatformViewFactory(StandardMessageCodec()) {

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        // Arguments that are not a map count as absent, giving an empty adUUID and the screen
        // width.
        return FeedPlatformView(context, args as? Map<*, *>)
    }

    private inner class FeedPlatformView(context: Context, args: Map<*, *>?) : PlatformView {
        private val container = FrameLayout(context)
        private var ad: Ad? = null
        private var disposed = false

        init {
            val adUUID = args?.get("adUUID")?.toString() ?: ""
            // The width may come as a number or a numeric string; anything else, including
            // unparseable text, falls back to the screen width.
            val widthDp = when (val width = args?.get("width")) {
                is Number -> width.toFloat()
                is String -> width.trim().toFloatOrNull()
                else -> null
            }
            // Converts dp to px with rounding: width 360 at density 2.75 gives 360*2.75+0.5 =
            // 990.5, which truncates to 990 px.
            val widthPx = if (widthDp != null) {
                (widthDp * context.resources.displayMetrics.density + 0.5f).toInt()
            } else {
                DisplayHelper.getScreenWidth(context)
            }
            // The view's context may not be an Activity, so the delegate's activity is the
            // fallback; with neither, Dart gets onFail at once and no load starts.
            val activity = context as? Activity ?: delegate.getActivity()
            if (activity == null) {
                delegate.addEvent(AdEvent("feedType", "onFail", adUUID, HashMap()))
            } else {
                AdLoaders.startFeedAd(
                    activity,
                    container,
                    widthPx,
                    onShow = { shownAd ->
                        // An ad that shows after dispose is dropped at once.
                        if (disposed) {
                            shownAd.destroy()
                        } else {
                            ad = shownAd
                            delegate.addEvent(AdEvent("feedType", "onAdShow", adUUID, HashMap()))
                        }
                    },
                    onClick = {
                        delegate.addEvent(AdEvent("feedType", "onAdClick", adUUID, HashMap()))
                    },
                    onFail = {
                        delegate.addEvent(AdEvent("feedType", "onFail", adUUID, HashMap()))
                    }
                )
            }
        }

        override fun getView(): View = container

        /**
         * The view is marked disposed first, so an onShow arriving after this point destroys its
         * ad instead of storing it.
         */
        override fun dispose() {
            disposed = true
            ad?.destroy()
            ad = null
            container.removeAllViews()
        }
    }
}
