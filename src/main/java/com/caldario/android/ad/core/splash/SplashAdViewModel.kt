/*
 * Keeps an integer counter for the splash screen and exposes AdSdk's initialization state as a
 * StateFlow scoped to this ViewModel.
 */
package com.caldario.android.ad.core.splash

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.caldario.android.ad.core.AdSdk
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

internal class SplashAdViewModel : ViewModel() {
    
    /**
     * Starts at 0 and changes only through setCurrentSplashAdCount; it lasts as long as the
     * ViewModel does.
     */
    private var currentSplashAdCount: Int = 0
    
    fun getCurrentSplashAdCount(): Int {
        return currentSplashAdCount
    }
    
    fun setCurrentSplashAdCount(currentSplashAdCount: Int) {
        this.currentSplashAdCount = currentSplashAdCount
    }

    /**
     * The upstream stays collected for 5000 ms after the last subscriber leaves, so a quick
     * resubscribe does not restart it; readers see Idle until the first value arrives.
     */
    private val adInitState: StateFlow<AdSdk.AdInitState> = AdSdk.adInitState
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = AdSdk.AdInitState.Idle
        )

    fun getAdInitState() = adInitState
}
