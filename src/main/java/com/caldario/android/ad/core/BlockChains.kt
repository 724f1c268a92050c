package com.caldario.android.ad.core

/**
 * Handed to the privacy dialog; the flow goes on only after onAccept.
 */
interface PrivacyDialogBlockChain {
    /**
     * onAccept takes the step to run next; onDenied takes none.
     */
    fun onAccept(afterCall: () -> Unit)
    fun onDenied()
}

interface VipDialogBlockChain {
    fun onAccept(afterCall: () -> Unit)
}
