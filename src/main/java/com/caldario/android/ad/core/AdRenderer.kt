/*
 * Pairs an ad type with the callback type its renderer reports to.
 */
package com.caldario.android.ad.core

interface AdRenderer<A : Ad, C : AdRenderCallback> {
    fun render(ad: A, renderCallback: C)
}
