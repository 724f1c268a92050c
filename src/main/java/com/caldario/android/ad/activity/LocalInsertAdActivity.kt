/*
 * Shows a full-screen interstitial ad built from an InsertBean that the companion's launch puts
 * into the Intent as a Parcelable extra; onCreate reads it back and finishes at once if it is
 * absent. initView binds the views, starts loading the top image in the background, inflates and
 * binds the bean's layout through LocalInsertAdTemplate, then picks a video branch (looping player
 * with skip, feedback and mute) or an image branch with a close button. finish reports onAdClosed
 * to the Ad and callback cached in the companion, so they must be set before the activity closes.
 * The lifecycle overrides pause, resume and release the player only for video beans.
 */
package com.caldario.android.ad.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.core.content.IntentCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.caldario.android.ad.core.Ad
import com.caldario.android.ad.core.AdRenderCallback
import com.caldario.android.ad.core.AdSdk
import com.caldario.android.ad.core.R
import com.caldario.android.ad.core.template.LocalInsertAdTemplate
import com.caldario.android.ad.repository.model.InsertBean
import com.caldario.android.ad.utils.DialogHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import xyz.doikki.videoplayer.exo.ExoMediaPlayerFactory
import xyz.doikki.videoplayer.player.VideoView

class LocalInsertAdActivity : FragmentActivity() {



    private lateinit var topImageView: ImageView
    private lateinit var videoContainer: ViewGroup
    private lateinit var videoView: VideoView
    private lateinit var btnMute: ImageView
    private lateinit var btnFeedback: TextView
    private lateinit var btnSkip: TextView
    private lateinit var templateLayout: FrameLayout
    private lateinit var btnClose: ImageView
    
    /**
     * Assigned only in onCreate; every later method reads it as the single source for layout, URLs
     * and the video flag.
     */
    lateinit var insertBean: InsertBean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_local_insert)
        
        val data = IntentCompat.getParcelableExtra(intent, EXTRA_INSERT_BEAN, InsertBean::class.java)
        if (data == null) {
            finish()
            return
        }
        insertBean = data
        
        // Swallow back presses so the ad is closed only through its own buttons
        onBackPressedDispatcher.addCallback { }
        
        initView()
    }

    private fun initView() {
        topImageView = findViewById(R.id.top_image)
        videoContainer = findViewById(R.id.video_container)
        videoView = findViewById(R.id.video_view)
        btnMute = findViewById(R.id.btn_mute)
        btnFeedback = findViewById(R.id.btn_feedback)
        btnSkip = findViewById(R.id.btn_skip)
        templateLayout = findViewById(R.id.layout_template)
        btnClose = findViewById(R.id.icon_close)
        

        loadImages()


        // 使用 LocalInsertAdTemplate 来填充数据
        val layoutRes = insertBean.getLayoutRes()
        val localTemplate = LocalInsertAdTemplate()
        // The view is created before binding and attached to templateLayout only after
        // bindTemplate has run.
        val view = localTemplate.createView(LayoutInflater.from(this), layoutRes)
        localTemplate.bindTemplate(this,insertBean)

        templateLayout.addView(view)

        // 显示视频或者图片相关UI
        if (insertBean.isVideo()) {
            videoContainer.visibility = View.VISIBLE
            // Video ads hide the close icon, so the only exits are skip and the feedback dialog's
            // callback.
            btnClose.visibility = View.GONE
            initVideoView()
            
            btnSkip.setOnClickListener { finish() }
            btnFeedback.setOnClickListener {
                DialogHelper.showAdFeedbackDialog(this) {
                    finish()
                }
            }
            btnMute.setOnClickListener {
                // The button's selected state mirrors mute: from unselected, a tap mutes the
                // player and selects the button, and a second tap reverses both.
                val isMute = it.isSelected
                videoView.setMute(!isMute)
                it.isSelected = !isMute
            }
        } else {
            videoContainer.visibility = View.GONE
            btnClose.visibility = View.VISIBLE
            btnClose.setOnClickListener { finish() }
        }
    }

    private fun loadImages() {
        lifecycleScope.launch {
            try {
                // The bitmap is loaded on the IO dispatcher; awaitAll over one deferred gives a
                // one-element list, so index 0 is the top image, or null if the loader returned
                // none.
                val loadTopDef = async(Dispatchers.IO) {
                    AdSdk.adImageLoader.loadAdBitmap(
                        this@LocalInsertAdActivity,
                        insertBean.topUrl
                    )
                }
                val results = awaitAll(loadTopDef)
                results.getOrNull(0)?.let {
                    // The third argument is true when topUrl contains ".gif" anywhere, so
                    // "a.gif?x=1" counts as a GIF and a null URL does not.
                    AdSdk.adImageLoader.displayImage(
                        it,
                        topImageView,
                        insertBean.topUrl?.contains(".gif") == true
                    )
                }
            } catch (e: Exception) {
                // Any load failure is only printed, leaving the top image empty while the rest of
                // the ad still shows.
                e.printStackTrace()
            }
        }
    }

    private fun initVideoView() {
        val videoUrl = insertBean.videoUrl
        // With no URL the video container stays visible but nothing plays.
        if (videoUrl != null) {
            videoView.setPlayerFactory(ExoMediaPlayerFactory.create())
            videoView.setUrl(videoUrl)
            // No controller is attached, so the player shows no built-in controls and loops until
            // the activity closes.
            videoView.setVideoController(null)
            videoView.setLooping(true)
            videoView.start()
        }
    }

    override fun onPause() {
        super.onPause()
        if (insertBean.isVideo()) videoView.pause()
    }

    override fun onResume() {
        super.onResume()
        if (insertBean.isVideo()) videoView.resume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // insertBean stays unset when onCreate finished early for a missing extra
        if (::insertBean.isInitialized && insertBean.isVideo()) {
            videoView.release()
        }
    }

    override fun finish() {
        super.finish()
        // Passing 0 for both animations removes the exit transition.
        overridePendingTransition(0, 0)
        // Every exit path, including the early finish for a missing extra, lands here, so a set
        // cacheAd is reported as closed each time finish runs.
        cacheAd?.let {
            cacheAdRenderCallback?.onAdClosed(it)
        }
    }
    
    companion object {
        private const val EXTRA_INSERT_BEAN = "insertBean"

        /**
         * These static fields are never cleared here, so they outlive the activity and keep their
         * values for later launches.
         */
        var cacheAd: Ad? = null
        var cacheAdRenderCallback: AdRenderCallback? = null

        fun launch(context: Context, data: InsertBean) {
            val intent = Intent(context, LocalInsertAdActivity::class.java).apply {
                putExtra(EXTRA_INSERT_BEAN, data)
            }
            context.startActivity(intent)
        }

    }
}
