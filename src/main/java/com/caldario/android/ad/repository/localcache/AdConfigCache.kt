/*
 * Keeps ad configuration flags and identifiers as delegated properties over one cache named
 * adConfig, created on first property access.
 */
package com.caldario.android.ad.repository.localcache

import com.caldario.android.ad.cache.Cache
import com.caldario.android.ad.cache.CacheFactory
import com.caldario.android.ad.cache.boolCache
import com.caldario.android.ad.cache.boolCacheWithDefault
import com.caldario.android.ad.cache.stringCache

internal object AdConfigCache {
    private val cache: Cache<String> by lazy {
        CacheFactory.createCache("adConfig")
    }

    // 是否是黑名单
    var isBlack by boolCache { cache }
    var isCompliant by boolCache { cache }
    /**
     * Reads as true until a value is stored.
     */
    var compliantAdInit by boolCacheWithDefault(true) { cache }
    var businessId by stringCache { cache }
    var blackType by stringCache { cache }
}
