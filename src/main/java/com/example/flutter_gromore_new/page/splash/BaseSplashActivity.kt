package com.example.flutter_gromore_new.page.splash

import android.content.Intent
import com.caldario.android.ad.core.PrivacyDialogBlockChain
import com.caldario.android.ad.core.splash.SplashAdLauncherActivity
import com.example.flutter_gromore_new.PluginDelegate
import com.solrenix.kxlight.MainActivity

/**
 * The launch page (initAdForSplash): privacy gate, the splash ad(s), then back to the main page.
 */
open class BaseSplashActivity : SplashAdLauncherActivity() {

    /**
     * Dart shows the privacy dialog. Its answer "receive-splash-privacy" makes PluginDelegate set
     * AdLocalCache.isPrivacyAgree, and the SDK leaves BlockedByPrivacyDialog through
     * privacyAgreeFlow by itself, so [chain] needs no call here. Without a Dart listener on the
     * work_flow channel the prompt is lost and the page waits.
     */
    override fun showPrivacyDialog(chain: PrivacyDialogBlockChain, strictMode: Boolean) {
        // The instance, its referent and the sink may each be null; in that case nothing is sent.
        PluginDelegate.instance?.get()?.workFlowEventSink?.success("privacy")
    }

    /**
     * Back to the main page that is already running (CLEAR_TOP | SINGLE_TOP), not a new one.
     */
    override fun launchMain() {
        startActivity(Intent(this, MainActivity::class.java).apply {
            // CLEAR_TOP finishes any activities above MainActivity. SINGLE_TOP hands the intent to
            // the existing one through onNewIntent instead of recreating it.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        })
    }
}
