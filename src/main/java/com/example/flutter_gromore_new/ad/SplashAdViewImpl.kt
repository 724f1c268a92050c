package com.example.flutter_gromore_new.ad

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.caldario.android.ad.core.splash.SplashAdView
import java.io.File

/**
 * The splash page built in code from initAd's look arguments: a background colour, the splash
 * container filling the page and, under it, a progress bar with a thumb and a text at
 * [progressMarginBottom] dp from the bottom. Colours are "#RRGGBB" (or "#AARRGGBB"); a missing or
 * unreadable value falls back to a plain default. [thumbIcon] is used when it names a local image
 * file, otherwise the thumb is a plain dot.
 *
 * One instance serves every splash page (AdSdk.adConfig holds it), so each
 * [createContentView] replaces the views the other members work on.
 */
class SplashAdViewImpl(
    private val splashBackground: String?,
    private val progressColor: String?,
    private val progressText: String?,
    private val progressTextColor: String?,
    private val progressBackgroundColor: String?,
    private val progressMarginBottom: String?,
    private val thumbIcon: String?
) : SplashAdView {

    private var container: FrameLayout? = null
    private var progressBar: ProgressBar? = null
    private var thumb: View? = null
    private var animator: ValueAnimator? = null

    override fun createContentView(context: Context): View {
        // An animation still running would keep moving the previous page's bar, so it is stopped
        // before the new views replace it.
        cancelProgressAnimation()
        val density = context.resources.displayMetrics.density
        // Rounds to the nearest pixel. For example, 6 dp at density 2.75 is 16.5 + 0.5 = 17 px.
        fun dp(value: Float): Int = (value * density + 0.5f).toInt()

        val root = FrameLayout(context)
        root.setBackgroundColor(parseColor(splashBackground, Color.WHITE))

        // The bar colour also fills the default thumb, so thumb and bar match.
        val barColor = parseColor(progressColor, Color.parseColor("#FF8A00"))
        val bar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
            max = 100
            progress = 0
            progressTintList = ColorStateList.valueOf(barColor)
            progressBackgroundTintList = ColorStateList.valueOf(parseColor(progressBackgroundColor, Color.LTGRAY))
        }
        val thumbView = ImageView(context).apply {
            setImageDrawable(thumbDrawable(context, barColor))
        }
        val barFrame = FrameLayout(context).apply {
            // The 6 dp bar is centred in a 16 dp frame, so the 16 dp thumb sits over it vertically
            // centred.
            addView(bar, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dp(6f), Gravity.CENTER_VERTICAL))
            // The thumb starts at the start edge; startProgressAnimation moves it along only
            // through translationX.
            addView(thumbView, FrameLayout.LayoutParams(dp(16f), dp(16f), Gravity.CENTER_VERTICAL or Gravity.START))
        }
        val textView = TextView(context).apply {
            text = progressText ?: ""
            // With no text, the view is GONE, so its 8 dp top margin takes no space either.
            visibility = if (progressText.isNullOrEmpty()) View.GONE else View.VISIBLE
            setTextColor(parseColor(progressTextColor, Color.DKGRAY))
            textSize = 14f
            gravity = Gravity.CENTER
        }
        val progressLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            addView(barFrame, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(16f)))
            addView(textView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                topMargin = dp(8f)
            })
        }
        root.addView(progressLayout, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM).apply {
            leftMargin = dp(48f)
            rightMargin = dp(48f)
            // A value that is missing or not numeric gives 80 dp. "24" gives 24 dp, rounded like
            // every other dp() value.
            bottomMargin = dp(progressMarginBottom?.trim()?.toFloatOrNull() ?: 80f)
        })
        // The container is added last so a shown ad covers the progress.
        val splashContainer = FrameLayout(context)
        // Added last so it is drawn on top: an ad placed in it covers the progress views.
        root.addView(splashContainer, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

        // These are stored only after the tree is built. The other members always act on the most
        // recently created page.
        container = splashContainer
        progressBar = bar
        thumb = thumbView
        return root
    }

    override fun findSplashContainer(): FrameLayout {
        // Throws IllegalStateException if no page has been created yet.
        return checkNotNull(container) { "createContentView has not been called" }
    }

    override fun removeAllViewsInContainer() {
        container?.removeAllViews()
    }

    /**
     * Runs the progress from 0 to 100 over [PROGRESS_DURATION_MS], the thumb following it.
     */
    override fun startProgressAnimation() {
        cancelProgressAnimation()
        // Before any createContentView there is no bar, so nothing starts.
        val bar = progressBar ?: return
        // The views are captured now, so this animation keeps driving the page it started on even
        // after a rebuild.
        val thumbView = thumb
        animator = ValueAnimator.ofInt(0, 100).apply {
            duration = PROGRESS_DURATION_MS
            addUpdateListener {
                val value = it.animatedValue as Int
                bar.progress = value
                if (thumbView != null) {
                    // The thumb travels the bar width minus its own. For example, a 300 px bar, a
                    // 44 px thumb and value 50 give 128 px. Before layout both widths are 0, so
                    // the thumb stays at the start.
                    thumbView.translationX = (bar.width - thumbView.width) * value / 100f
                }
            }
            start()
        }
    }

    override fun cancelProgressAnimation() {
        // Does nothing when no animation exists. A cancelled run leaves the bar at the value it
        // had reached.
        animator?.cancel()
        animator = null
    }

    private fun thumbDrawable(context: Context, color: Int): Drawable {
        // A path that is not a regular file, or that BitmapFactory cannot decode (null), falls
        // back to the dot.
        val bitmap = thumbIcon?.takeIf { File(it).isFile }?.let { BitmapFactory.decodeFile(it) }
        if (bitmap != null) {
            return BitmapDrawable(context.resources, bitmap)
        }
        return GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(color)
            // This width is 2 raw pixels, not dp.
            setStroke(2, Color.WHITE)
        }
    }

    private fun parseColor(value: String?, default: Int): Int {
        // null or blank gives the default. Named colours such as "red" also parse, and anything
        // else makes parseColor throw IllegalArgumentException, which gives the default.
        if (value.isNullOrBlank()) return default
        return try {
            Color.parseColor(value.trim())
        } catch (e: IllegalArgumentException) {
            default
        }
    }

    companion object {
        private const val PROGRESS_DURATION_MS = 3000L
    }
}
