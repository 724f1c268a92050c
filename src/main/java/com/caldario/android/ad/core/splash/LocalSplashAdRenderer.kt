package com.caldario.android.ad.core.splash

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import com.caldario.android.ad.core.AdRenderCallback
import com.caldario.android.ad.core.AdRenderer
import com.caldario.android.ad.core.AdSdk
import com.caldario.android.ad.utils.AdLog
import com.caldario.android.ad.utils.JumpHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.acos
import kotlin.math.sqrt

private const val LOG_TAG = "CJAdSdk.AdLoad.Splash"

/**
 * How long a local splash ad stays on screen.
 */
private const val SHOW_DURATION_MS = 3000L

/**
 * Shows a local splash ad's first image in the container for SHOW_DURATION_MS. A click, or a shake
 * when the ad enables it, opens the ad's jump target; the ad closes only once the splash page is
 * resumed again, so the flow goes on when the user comes back from the landing page.
 */
internal class LocalSplashAdRenderer(
    private val activity: FragmentActivity,
    private val adContainer: ViewGroup
) : AdRenderer<LocalSplashAd, AdRenderCallback> {

    override fun render(ad: LocalSplashAd, renderCallback: AdRenderCallback) {
        val imageUrl = ad.adBean.img1_url
        // Runs in the activity's lifecycleScope. If the activity is destroyed while the image
        // loads, neither show nor onAdShowFail runs.
        activity.lifecycleScope.launch {
            val bitmap = withContext(Dispatchers.IO) {
                AdSdk.adImageLoader.loadAdBitmap(activity, imageUrl)
            }
            if (bitmap == null) {
                AdLog.e(LOG_TAG, "local splash ad image load failed, url $imageUrl")
                renderCallback.onAdShowFail(-1, "local splash ad image load failed.")
                return@launch
            }
            val imageView = ImageView(activity).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
            // A URL containing ".gif" anywhere is shown animated. A null URL counts as not a GIF.
            AdSdk.adImageLoader.displayImage(bitmap, imageView, imageUrl?.contains(".gif") == true)
            show(ad, imageView, renderCallback)
        }
    }

    private fun show(ad: LocalSplashAd, imageView: ImageView, renderCallback: AdRenderCallback) {
        val bean = ad.adBean
        val sensorManager = activity.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        var shakeListener: SensorEventListener? = null
        // Safe to call more than once. The first call unregisters and clears the listener; later
        // calls from the shake, the close timer or onDestroy do nothing.
        val stopShake = {
            shakeListener?.let { sensorManager?.unregisterListener(it) }
            shakeListener = null
        }
        // onAdClicked is reported before the jump leaves the page.
        val jump = {
            renderCallback.onAdClicked(ad)
            JumpHelper.jump(activity, bean.jump_type ?: "", bean.jump_url ?: "")
        }
        imageView.setOnClickListener { jump() }

        val accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        // Without an accelerometer, or with shake disabled, the ad still shows and takes clicks.
        if (bean.isShakeEnabled() && sensorManager != null && accelerometer != null) {
            // One shake jumps once: the listener is dropped before the jump.
            val listener = ShakeListener(bean.trigger, bean.angle) {
                AdLog.d(LOG_TAG, "local splash ad shaken.")
                stopShake()
                jump()
            }
            shakeListener = listener
            sensorManager.registerListener(listener, accelerometer, SensorManager.SENSOR_DELAY_GAME)
            // The timer below is cancelled with the activity, so the sensor is also released with
            // the activity.
            activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    stopShake()
                }
            })
        }

        // Any earlier content of the container is replaced. onAdShow reports the container's
        // current size, which is 0 if it has not been laid out yet.
        adContainer.removeAllViews()
        adContainer.addView(imageView)
        renderCallback.onAdShow(ad, adContainer.width, adContainer.height)
        activity.lifecycleScope.launch {
            // withResumed holds the close until the activity is resumed. If the landing page is
            // open when the 3000 ms pass, onAdClosed waits for the user to come back. If the
            // activity is destroyed first, the coroutine is cancelled and onAdClosed never comes.
            delay(SHOW_DURATION_MS)
            activity.withResumed {
                stopShake()
                renderCallback.onAdClosed(ad)
            }
        }
    }

    /**
     * Calls onShake when the accelerometer's magnitude passes trigger (m/s², checked when above 0)
     * or when the device has turned more than angle degrees (checked when above 0) from where it
     * was at the first sample.
     */
    private class ShakeListener(
        private val trigger: Int,
        private val angle: Int,
        private val onShake: () -> Unit
    ) : SensorEventListener {

        private var baseline: FloatArray? = null

        override fun onSensorChanged(event: SensorEvent) {
            // The accelerometer gives x, y, z in m/s² with gravity included, so at rest the
            // magnitude is about 9.8. Example: (3, 4, 12) gives 13, which passes a trigger of 12.
            val x = event.values[0]
            val y = event.values[1]
            val z = event.values[2]
            val magnitude = sqrt(x * x + y * y + z * z)
            // The magnitude check runs on every sample, before and after the baseline exists.
            if (trigger > 0 && magnitude > trigger) {
                onShake()
                return
            }
            // A zero vector has no direction, so it is neither taken as baseline nor compared.
            if (angle <= 0 || magnitude == 0f) return
            val base = baseline
            if (base == null) {
                // The first usable sample is the reference direction and is never replaced.
                baseline = floatArrayOf(x, y, z)
                return
            }
            val baseMagnitude = sqrt(base[0] * base[0] + base[1] * base[1] + base[2] * base[2])
            if (baseMagnitude == 0f) return
            // This is the cosine of the angle between the current and baseline vectors. It is
            // clamped because rounding can push it just past ±1, where acos gives NaN. Example:
            // base (0, 0, 9.8) and now (0, 9.8, 0) give cos 0 and a tilt of 90°, which passes an
            // angle of 60.
            val cos = (x * base[0] + y * base[1] + z * base[2]) / (magnitude * baseMagnitude)
            val tilt = Math.toDegrees(acos(cos.coerceIn(-1f, 1f).toDouble()))
            // Fires on every later sample while tilted; the caller unregisters on the first.
            if (tilt > angle) onShake()
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
    }
}
