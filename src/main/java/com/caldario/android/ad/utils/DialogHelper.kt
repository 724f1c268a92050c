/*
 * Builds and shows a one-off feedback dialog over an activity: it inflates the layout, wires three
 * reason entries and a close entry, and stretches the window to full width.
 */
package com.caldario.android.ad.utils

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.caldario.android.ad.core.R

object DialogHelper {

    /**
     * Shows the ad feedback dialog. Picking a reason dismisses the dialog and then calls [onDone];
     * the close button, an outside touch or back only dismiss it.
     */
    fun showAdFeedbackDialog(activity: Activity, onDone: () -> Unit) {
        val dialog = Dialog(activity, R.style.NormalDialogStyle)
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_ad_feedback, null)
        // All three reasons share one handler that logs the tapped text; an id missing from the
        // layout is skipped by the safe call instead of crashing.
        for (id in intArrayOf(R.id.tv_feedback_reason_1, R.id.tv_feedback_reason_2, R.id.tv_feedback_reason_3)) {
            view.findViewById<TextView>(id)?.setOnClickListener {
                AdLog.d("CJAdSdk.AdLoad.Insert", "ad feedback: ${(it as TextView).text}")
                // The dialog is dismissed before onDone runs, so the callback never sees it still
                // showing.
                dialog.dismiss()
                onDone()
            }
        }
        view.findViewById<TextView>(R.id.tv_feedback_close)?.setOnClickListener { dialog.dismiss() }
        dialog.setContentView(view)
        // Width and height go on the window after setContentView; the window is null-checked
        // because Dialog.getWindow may return null.
        dialog.window?.let { window ->
            val attributes = window.attributes
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.attributes = attributes
        }
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }
}
