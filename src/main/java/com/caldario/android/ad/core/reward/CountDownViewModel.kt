package com.caldario.android.ad.core.reward

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CountDownViewModel : ViewModel() {

    private val _countDownState = MutableStateFlow(0)
    @Volatile
    private var countDownActive:Boolean = false

    /**
     * Collectors see the initial 0 until the upstream emits; sharing stops 5 seconds after the
     * last subscriber leaves.
     */
    val countDownFlow: StateFlow<Int> = _countDownState.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5_000), 0
    )

    val remaining:Int
        get() = _countDownState.value

    init {
        // 倒计时激活时每秒减一
        viewModelScope.launch (Dispatchers.Default){
            // Runs on Default for the life of viewModelScope; while inactive it polls every 100 ms
            // (a loop that never suspends would spin a core and run out of rounds, so a resume
            // after a pause would never count again).
            while (true) {
                if (countDownActive) {
                    delay(1000)
                    // A pause during the second drops that tick, so the remaining time the leave
                    // dialog shows stays as it was. Nothing stops at zero, so the value keeps
                    // going negative until paused; isCountDownCompleted uses <= 0 for that reason.
                    if (countDownActive) _countDownState.update { it - 1 }
                } else {
                    delay(100)
                }
            }
        }
    }

    //开始倒计时
    fun startCountDown(time:Int){
        // Value is set before the flag so the first tick decrements the new time, not the old one.
        _countDownState.value = time
        countDownActive = true
    }

    fun pauseCountDown(){
        countDownActive = false
    }

    fun resumeCountDown(){
        countDownActive = true
    }

    //倒计时结束
    fun isCountDownCompleted(): Boolean{
        return _countDownState.value <= 0
    }
}
