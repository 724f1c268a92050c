package com.caldario.android.ad.core.template

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.caldario.android.ad.core.AdSdk
import com.caldario.android.ad.core.R
import com.caldario.android.ad.repository.model.FeedBean
import com.caldario.android.ad.repository.model.InsertBean
import com.caldario.android.ad.utils.AdLog
import com.caldario.android.ad.utils.JumpHelper

/**
 * Fills a local ad template (layout_template_insert_N / layout_template_feed_N, which share the
 * view ids template_title, template_intro, template_logo and template_button; a feed template also
 * shows the ad's image in template_image). [createView] must run before [bindTemplate]; binding
 * without a view does nothing.
 */
class LocalInsertAdTemplate {

    private var view: View? = null

    fun createView(inflater: LayoutInflater, @LayoutRes layoutRes: Int): View {
        // Inflated without a parent, so the root's layout_* attributes take effect only through
        // the caller's own parent. Only the latest view is kept for binding.
        return inflater.inflate(layoutRes, null, false).also { view = it }
    }

    fun bindTemplate(context: Context, insertBean: InsertBean) = with(insertBean) {
        // Insert and feed beans share the text, logo, button and jump fields.
        bind(context, title, intro, logoUrl, buttonText, buttonTextColor, buttonColor, buttonBorderColor, jumpType, jumpUrl)
    }

    fun bindTemplate(context: Context, feedBean: FeedBean) = with(feedBean) {
        bind(context, title, intro, logoUrl, buttonText, buttonTextColor, buttonColor, buttonBorderColor, jumpType, jumpUrl)
        // Runs after bind on the same view. A template without template_image or without a view
        // skips it.
        view?.findViewById<ImageView>(R.id.template_image)?.let { loadImage(context, it, url) }
    }

    private fun bind(
        context: Context, title: String?, intro: String?, logoUrl: String?, buttonText: String?,
        buttonTextColor: String?, buttonColor: String?, buttonBorderColor: String?, jumpType: String?, jumpUrl: String?
    ) {
        // Every id is optional; a template lacking one just leaves that part as laid out.
        val root = view ?: return
        root.findViewById<TextView>(R.id.template_title)?.text = title.orEmpty()
        root.findViewById<TextView>(R.id.template_intro)?.text = intro.orEmpty()
        root.findViewById<ImageView>(R.id.template_logo)?.let { loadImage(context, it, logoUrl) }

        val button = root.findViewById<TextView>(R.id.template_button)
        if (button != null) {
            // A null or empty button text keeps the layout's text.
            if (!buttonText.isNullOrEmpty()) button.text = buttonText
            parseColor(buttonTextColor)?.let { button.setTextColor(it) }
            val fill = parseColor(buttonColor)
            val border = parseColor(buttonBorderColor)
            // The layout's own background stays unless the ad gives a fill or border colour.
            if (fill != null || border != null) {
                val density = context.resources.displayMetrics.density
                button.background = GradientDrawable().apply {
                    // Corners are 16 dp; at density 3 that is 48 px.
                    cornerRadius = 16 * density
                    // A border-only ad gets a transparent fill.
                    setColor(fill ?: Color.TRANSPARENT)
                    // The stroke is 1 dp cut to whole pixels and never under 1 px: density 2.75
                    // gives 2 px, and 0.75 gives 1 px.
                    if (border != null) setStroke(density.toInt().coerceAtLeast(1), border)
                }
            }
        }

        val onClick = View.OnClickListener {
            (context as? Activity)?.let { JumpHelper.jump(it, jumpType.orEmpty(), jumpUrl.orEmpty()) }
        }
        root.setOnClickListener(onClick)
        // Root and button share one listener, so either opens the same target.
        button?.setOnClickListener(onClick)
    }

    /**
     * Loads an image (the logo, a feed ad's image) with AdSdk.adImageLoader on a background thread
     * (its load blocks) and shows it on the main thread; a missing URL or a failed load keeps the
     * layout's placeholder.
     */
    private fun loadImage(context: Context, imageView: ImageView, imageUrl: String?) {
        if (imageUrl.isNullOrEmpty()) return
        // One thread per image. The bitmap is posted to the main looper because views may only be
        // touched on the main thread.
        Thread {
            try {
                // A null bitmap ends the thread quietly and leaves the placeholder.
                val bitmap = AdSdk.adImageLoader.loadAdBitmap(context, imageUrl) ?: return@Thread
                Handler(Looper.getMainLooper()).post {
                    AdSdk.adImageLoader.displayImage(bitmap, imageView, imageUrl.contains(".gif"))
                }
            } catch (e: Exception) {
                AdLog.e("CJAdSdk.AdLoad.Template", e, "load template image failed.")
            }
        }.start()
    }

    /** "#RRGGBB" (or any form Color.parseColor takes) to a colour; null for a missing or bad one. */
    private fun parseColor(color: String?): Int? {
        if (color.isNullOrEmpty()) return null
        return try {
            // Example: "#FF0000" gives opaque red, 0xFFFF0000. Color.parseColor throws
            // IllegalArgumentException for an unknown name or a bad length such as "#12345".
            Color.parseColor(color)
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
