package com.caldario.android.ad.core.splash

/**
 * 冷启动页类型。
 */
interface IColdSplash
