package com.caldario.android.ad.core.config

import android.view.LayoutInflater
import android.view.View

/**
 * 用于激励视频的自定义浮层，[onCreateView] 与 [onViewCreated]
 * 分别相当于 [Fragment.onCreateView] 和
 * [Fragment.onViewCreated]，可以通过对应的 [LayoutInflater] 来加载Layout，并返回一个 [View].
 * 之后 [onViewCreated] 中存在着加载的 [View]，可以按需处理.
 */
interface RewardCustomFloatView {
    /**
     * Receives the inflater to build the overlay layout; the returned View is the one later handed
     * to onViewCreated.
     */
    fun onCreateView(layoutInflater: LayoutInflater): View
    fun onViewCreated(view: View)
}
