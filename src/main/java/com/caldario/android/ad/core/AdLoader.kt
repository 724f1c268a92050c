/*
 * One load attempt for an activity, suspending until Success or Error.
 */
package com.caldario.android.ad.core

import android.app.Activity

interface AdLoader {
    suspend fun load(activity: Activity): AdLoadState
}
