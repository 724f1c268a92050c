/*
 * Decides, per ad type, whether the next local load may proceed by stepping through a stored
 * pattern string with an in-memory counter. The four pattern properties are delegated through
 * stringCache to one lazily created Cache, while the four counters exist only in this object and
 * start at zero. Each canLoadLocal check reads its own pattern, takes and advances its own
 * counter, and maps that count onto a pattern position.
 */
package com.caldario.android.ad.repository.localcache

import com.caldario.android.ad.cache.Cache
import com.caldario.android.ad.cache.CacheFactory
import com.caldario.android.ad.cache.stringCache
import com.caldario.android.ad.utils.AdLog
import java.util.concurrent.atomic.AtomicInteger

/**
 * 广告轮播的策略
 *
 * 广告轮播策略属性类型：String，示例："1001111", "1" 代表广告可加载并展示, "0" 代表禁止广告加载，
 * 每次加载按计数依次取下一个字符，到末尾后从头循环，策略为空时始终可加载
 *
 * videoLoopPlay: String                   激励视频轮播的策略
 * feedLoopPlay: String                     信息流广告轮播策略
 * splashLoopPlay: String                 开屏广告轮播策略
 * insertLoopPlay: String                 插屏广告轮播策略
 *
 */
object AdLoopPlayCache {
    private const val CACHE_NAME = "adLoopPlayCache"

    /**
     * Created at most once, on first use of cache.
     */
    private val cache: Cache<String> by lazy {
        CacheFactory.createCache(CACHE_NAME)
    }

    /**
     * Counters are atomic, so concurrent checks each get a distinct position, and they are not
     * written to the cache.
     */
    private val feedLoadCount = AtomicInteger(0)
    private val rewardLoadCount = AtomicInteger(0)
    private val splashLoadCount = AtomicInteger(0)
    private val insertLoadCount = AtomicInteger(0)

    private fun getAndIncrementFeedLoadCount() = feedLoadCount.getAndIncrement()
    private fun getAndIncrementRewardLoadCount() = rewardLoadCount.getAndIncrement()
    private fun getAndIncrementSplashLoadCount() = splashLoadCount.getAndIncrement()
    private fun getAndIncrementInsertLoadCount() = insertLoadCount.getAndIncrement()


    var videoLoopPlay: String by stringCache { cache }
    var feedLoopPlay: String by stringCache { cache }
    var splashLoopPlay: String by stringCache { cache }
    var insertLoopPlay: String by stringCache { cache }

    /**
     * 缓存策略，信息流是否可加载并显示
     * @return true：可加载并展示   false：不可加载和展示
     */
    fun canLoadLocalFeed(): Boolean {
        if(feedLoopPlay.isEmpty()) {
            return true
        }
        // The counter advances only when a pattern exists, and it advances even when the answer is
        // false, so a refused load still uses up a position.
        var curCount = getAndIncrementFeedLoadCount()
        // getAndIncrement wraps past Int.MAX_VALUE to negative values, which are clamped to
        // position 0.
        if(curCount < 0) curCount = 0
        // With pattern "1001111" (length 7) and count 9, the position is 9 % 7 = 2, which holds
        // '0', so the load is refused.
        curCount %= feedLoopPlay.length
        AdLog.d("CJAdSdk.AdLoad.Feed", "check canLoadLocalFeed, feedLoopPlay ${feedLoopPlay} , index ${curCount} , value ${feedLoopPlay[curCount]}")
        // Only '1' permits loading; any other character refuses.
        return feedLoopPlay[curCount] == '1'
    }

    /**
     * 缓存策略，激励视频是否可加载并显示
     * @return true：可加载并展示   false：不可加载和展示
     */
    fun canLoadLocalReward(): Boolean {
        if(videoLoopPlay.isEmpty()) {
            return true
        }
        // Same stepping as the feed check, with videoLoopPlay paired to the reward counter.
        var curCount = getAndIncrementRewardLoadCount()
        if(curCount < 0) curCount = 0
        curCount %= videoLoopPlay.length
        AdLog.d("CJAdSdk.AdLoad.Reward", "check canLoadLocalReward, videoLoopPlay ${videoLoopPlay} , index ${curCount} , value ${videoLoopPlay[curCount]}")
        return videoLoopPlay[curCount] == '1'
    }

    /**
     * 缓存策略，开屏是否可加载并显示
     * @return true：可加载并展示   false：不可加载和展示
     */
    fun canLoadLocalSplash(): Boolean {
        if(splashLoopPlay.isEmpty()) {
            return true
        }
        var curCount = getAndIncrementSplashLoadCount()
        if(curCount < 0) curCount = 0
        curCount %= splashLoopPlay.length
        AdLog.d("CJAdSdk.AdLoad.Reward", "check canLoadLocalSplash, splashLoopPlay ${splashLoopPlay} , index ${curCount} , value ${splashLoopPlay[curCount]}")
        return splashLoopPlay[curCount] == '1'
    }

    /**
     * 缓存策略，插屏是否可加载并显示
     * @return true：可加载并展示   false：不可加载和展示
     */
    fun canLoadLocalInsert(): Boolean {
        if(insertLoopPlay.isEmpty()) {
            return true
        }
        var curCount = getAndIncrementInsertLoadCount()
        if(curCount < 0) curCount = 0
        curCount %= insertLoopPlay.length
        AdLog.d("CJAdSdk.AdLoad.Reward", "check canLoadLocalInsert, insertLoopPlay ${insertLoopPlay} , index ${curCount} , value ${insertLoopPlay[curCount]}")
        return insertLoopPlay[curCount] == '1'
    }


}
