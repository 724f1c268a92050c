/*
 * Holds one shared AdRepository, built as AdRepositoryImpl on first access under lazy's
 * synchronized default.
 */
package com.caldario.android.ad.repository

import com.caldario.android.ad.repository.impl.AdRepositoryImpl

internal object Repositories {
    val adRepository: AdRepository by lazy { AdRepositoryImpl() }
}
