package com.caldario.android.ad.core.splash

import android.content.Context
import android.view.View
import android.widget.FrameLayout

/**
 * Implemented by the screen that hosts the splash ad, supplying its container and progress
 * animation.
 */
interface SplashAdView {
    
    /**
     * 创建广告内容布局
     * @param context 上下文
     * @return 广告内容视图
     */
    fun createContentView(context: Context): View
    
    /**
     * 找到开屏广告容器
     * @return 广告容器
     */
    fun findSplashContainer(): FrameLayout
    
    /**
     * 移除容器中的所有视图
     */
    fun removeAllViewsInContainer()
    
    /**
     * 开始进度条动画
     */
    fun startProgressAnimation()
    
    /**
     * 取消进度条动画
     */
    fun cancelProgressAnimation()
    
}
