/*
 * Plays a local reward video full screen and grants the reward only after a countdown ends. A
 * caller starts the page through launch, which packs the playback options and the video, jump and
 * image fields into Intent extras. initView reads them back, starts the player and the
 * CountDownViewModel countdown, and ties countdown pausing to player state. onCreate collects
 * countDownFlow while the page is resumed to update the countdown text and the close button. Every
 * exit reports to LocalRewardRenderCallbackDelegate before finishing: onReward after completion,
 * or onInvalid with a code.
 */
package com.caldario.android.ad.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bumptech.glide.Glide
import com.caldario.android.ad.core.R
import com.caldario.android.ad.core.reward.CountDownViewModel
import com.caldario.android.ad.core.reward.LocalRewardRenderCallbackDelegate
import com.caldario.android.ad.repository.model.VideoBean
import com.caldario.android.ad.utils.AdLog
import com.caldario.android.ad.utils.JumpHelper
import com.caldario.android.ad.utils.StatusBarHelper
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import xyz.doikki.videoplayer.exo.ExoMediaPlayerFactory
import xyz.doikki.videoplayer.player.BaseVideoView
import xyz.doikki.videoplayer.player.VideoView

/**
 * 本地激励视频页面，播放视频并倒计时发放奖励
 */
class LocalRewardActivity : FragmentActivity() {

    companion object {
        /**
         * Extra keys shared by launch and initView; both sides must use the same constants or the
         * values fall back to their defaults.
         */
        private const val COUNTDOWN_TIME = "countdown_time"
        private const val LOOP_PLAYER = "loop_player"
        private const val IS_MUTE = "is_mute"

        private const val MAX_TIME = 10 //最大倒计时10s
        private const val ExtraVideoUrl = "videoUrl"
        private const val ExtraJumpType = "jumpType"
        private const val ExtraJumpUrl = "jumpUrl"
        private const val ExtraImageUrl = "imageUrl"

        /**
         * The defaults here match the fallbacks in initView (true, false, 10), so an Intent built
         * elsewhere without these extras behaves the same. Only the video URL is required;
         * initView rejects a null or empty one.
         */
        fun launch(
            context: Context,
            adBean: VideoBean,
            loopPlay: Boolean = true,
            mute: Boolean = false,
            countDownTimeInSeconds: Int = 10
        ) {
            val intent = Intent(context, LocalRewardActivity::class.java)
            intent.putExtra(LOOP_PLAYER, loopPlay) // 是否循环播放视频
            intent.putExtra(IS_MUTE, mute) // 是否静音播放
            intent.putExtra(COUNTDOWN_TIME, countDownTimeInSeconds)  // 设置倒计时时间（单位：秒）
            intent.putExtra(ExtraVideoUrl, adBean.videoUrl)
            intent.putExtra(ExtraJumpType, adBean.jumpType)
            intent.putExtra(ExtraJumpUrl, adBean.jumpUrl)
            intent.putExtra(ExtraImageUrl, adBean.imgUrl)
            context.startActivity(intent)
        }
    }


    val viewModel: CountDownViewModel by viewModels()
    lateinit var videoView: VideoView
    lateinit var countDownTextView: TextView
    lateinit var countDownContainer: ViewGroup
    private lateinit var bottomImageView: ImageView
    lateinit var imageClose: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.translucent(this)

        setContentView(R.layout.activity_local_reward)

        initView()

        // repeatOnLifecycle cancels collection when the page leaves RESUMED and restarts it on
        // resume, so views are only touched while visible. collectLatest drops an update still
        // being handled when a newer value arrives.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.countDownFlow.collectLatest { countDownTime ->
                    if (countDownTime > 0) {
                        countDownContainer.visibility = View.VISIBLE
                        imageClose.visibility = View.VISIBLE
                        countDownTextView.text = "奖励将于${countDownTime}s后发放"
                    } else {
                        countDownTextView.text = ""
                        countDownContainer.visibility = View.GONE
                    }
                }
            }
        }
    }

    private fun initView() {
        // Views are bound before the URL check, so onPause, onResume and onDestroy can still use
        // videoView after an early finish.
        videoView = findViewById(R.id.videoView)
        countDownContainer = findViewById(R.id.ll)
        countDownTextView = findViewById(R.id.tv_reward_time)
        bottomImageView = findViewById(R.id.iv_bottom)
        imageClose = findViewById(R.id.iv_close)

        val videoUrl = intent.getStringExtra(ExtraVideoUrl)
            // A missing URL reports -2 and finishes the page. The return skips the listeners and
            // startCountDown.
            if (videoUrl.isNullOrEmpty()) {
            dispatchInvalidAndFinish(-2)
            return
        }
        val loopPlayer = intent.getBooleanExtra(LOOP_PLAYER, true)
        val mute = intent.getBooleanExtra(IS_MUTE, false)
        val countDownTime = intent.getIntExtra(COUNTDOWN_TIME, 10)
        val jumpType = intent.getStringExtra(ExtraJumpType)
        val jumpUrl = intent.getStringExtra(ExtraJumpUrl)
        val imageUrl = intent.getStringExtra(ExtraImageUrl)

        // A setup failure is only logged. The page stays open and the countdown below still
        // starts.
        try {
            videoView.setPlayerFactory(ExoMediaPlayerFactory.create())
            videoView.setUrl(videoUrl)
            videoView.setLooping(loopPlayer) // 循环播放，按需
            videoView.setMute(mute)
            videoView.start()
        } catch (e: Exception) {
            AdLog.e("CJAdSdk.AdLoad.Reward", e, "Local Reward Play error.")
        }

        // Both stay hidden until the countdown flow emits a positive value.
        countDownContainer.visibility = View.GONE
        imageClose.visibility = View.GONE

        imageClose.setOnClickListener {
            // Before completion, video and countdown pause together while the dialog shows
            // viewModel.remaining. Giving up reports 0 and finishes; continuing resumes both.
            if (!viewModel.isCountDownCompleted()) {
                videoView.pause()
                viewModel.pauseCountDown()
                showLeaveDialog(viewModel.remaining, {
                    dispatchInvalidAndFinish(0)
                }, {
                    viewModel.resumeCountDown()
                    videoView.resume()
                })
            } else {
                dispatchRewardAndFinish()
            }
        }
        // Countdown follows playback: playing resumes it, idle and error pause it. An error also
        // reports -2 but does not finish the page.
        videoView.setOnStateChangeListener(object : BaseVideoView.OnStateChangeListener {
            override fun onPlayStateChanged(playerState: Int) {
                // Only these three states change the countdown; any other player state leaves it
                // running or paused as it was.
                when (playerState) {
                    BaseVideoView.STATE_PLAYING -> viewModel.resumeCountDown()
                    BaseVideoView.STATE_IDLE -> viewModel.pauseCountDown()
                    BaseVideoView.STATE_ERROR -> {
                        viewModel.pauseCountDown()
                        LocalRewardRenderCallbackDelegate.onInvalid(-2)
                    }
                }
            }

            override fun onPlayerStateChanged(playerState: Int) {
            }
        })

        // With no image URL, the bottom image neither loads nor responds to clicks. The load waits
        // 1000 ms after this point.
        if (!imageUrl.isNullOrEmpty()) {
            bottomImageView.postDelayed({
                Glide.with(bottomImageView).load(imageUrl).into(bottomImageView)
            }, 1000)

            bottomImageView.setOnClickListener {
                // A null jump type or URL is passed as an empty string.
                JumpHelper.jump(this, jumpType ?: "", jumpUrl ?: "")
            }
        }
        // Because back presses are consumed, the close button is the only way out for the user.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                //屏蔽返回键，不允许用户返回
            }
        })

        viewModel.startCountDown(countDownTime)
    }

    /**
     * Codes reported in this class: -2 when there is no URL or playback errors, and 0 when the
     * user gives up.
     */
    internal fun dispatchInvalidAndFinish(code: Int) {
        LocalRewardRenderCallbackDelegate.onInvalid(code)
        finish()
    }

    private fun dispatchRewardAndFinish() {
        LocalRewardRenderCallbackDelegate.onReward()
        finish()
    }

    override fun onPause() {
        super.onPause()
        // Pausing the video here only affects the countdown through the state listener, and only
        // for the states it handles.
        videoView.pause()
    }

    override fun onResume() {
        super.onResume()
        videoView.resume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the player; it is not restarted after this point.
        videoView.release()
    }

    /**
     * 退出确认弹窗
     * @param time 秒
     */
    private fun showLeaveDialog(time: Int, giveUpBack: () -> Unit, continueBack: () -> Unit): Dialog {
        val dialog = Dialog(this, R.style.NormalDialogStyle)
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_close_confirm, null)
        val tipView = view.findViewById<TextView>(R.id.tv_tip)
        val giveUpView = view.findViewById<View>(R.id.tv_give_up)
        val continueView = view.findViewById<View>(R.id.tv_continue)
        // time is shown as is, in seconds.
        tipView.text = "观看视频${time}s后即可获得奖励"

        giveUpView.setOnClickListener {
            dialog.dismiss()
            giveUpBack()
        }
        continueView.setOnClickListener {
            dialog.dismiss()
            continueBack()
        }
        dialog.setContentView(view)
        // The window can be null; when present it is widened to full screen width.
        val window = dialog.window
        if (window != null) {
            val attributes = window.attributes
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.attributes = attributes
        }
        // Cancelling by outside touch or back counts as continue.
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        // Button clicks call dismiss, which does not fire this listener, so each path runs its
        // callback once.
        dialog.setOnCancelListener { continueBack() }
        dialog.show()
        return dialog
    }

    override fun finish() {
        super.finish()
        // Passing 0, 0 turns off the exit animation for every path that calls finish, including
        // reward and invalid.
        overridePendingTransition(0, 0)
    }
}
