package com.caldario.android.ad.core

sealed class AdLoadState {
    /**
     * Holds the loader's own ad type; callers cast it back.
     */
    data class Success(val ad: Ad) : AdLoadState()

    /**
     * code 200 marks a deliberate skip of a local ad, not a failure.
     */
    data class Error(val code: Int, val msg: String?) : AdLoadState()
}
