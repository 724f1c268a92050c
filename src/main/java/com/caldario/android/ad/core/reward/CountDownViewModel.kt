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
            // Runs on Default for the life of viewModelScope; while inactive the loop waits 100 ms
            // a round, so it neither spins nor runs out of rounds before a resume.
            repeat(Int.MAX_VALUE) {
                if (countDownActive) {
                    delay(1000)
                    // Nothing stops at zero, so the value keeps going negative until paused;
                    // isCountDownCompleted uses <= 0 for that reason.
                    _countDownState.update { it - 1 }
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
