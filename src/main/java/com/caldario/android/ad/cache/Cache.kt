/*
 * Wraps SharedPreferences in a typed, string-keyed store and offers property delegates over it.
 * CacheFactory holds the application context that init sets, and opens one preferences file per
 * cache name; localCache opens its file lazily on first access. Each delegate function builds a
 * CacheProperty. On every get or set, that property calls its provider for the cache, then reads
 * or writes under the property's name. Two properties with the same name on one cache therefore
 * share a value. Writes go through apply, so the stored value changes in memory at once and
 * reaches disk asynchronously.
 */
package com.caldario.android.ad.cache

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A named key-value store; K is the key type.
 */
interface Cache<K> {
    fun getString(key: K, default: String): String
    fun putString(key: K, value: String)
    fun getBoolean(key: K, default: Boolean): Boolean
    fun putBoolean(key: K, value: Boolean)
    fun getInt(key: K, default: Int): Int
    fun putInt(key: K, value: Int)
    fun getLong(key: K, default: Long): Long
    fun putLong(key: K, value: Long)
}

private class PreferencesCache(private val prefs: SharedPreferences) : Cache<String> {
    /**
     * The elvis turns a null from the platform call into the default, so the method keeps its
     * non-null String return.
     */
    override fun getString(key: String, default: String) = prefs.getString(key, default) ?: default
    override fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()
    override fun getBoolean(key: String, default: Boolean) = prefs.getBoolean(key, default)
    override fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    override fun getInt(key: String, default: Int) = prefs.getInt(key, default)
    override fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()
    override fun getLong(key: String, default: Long) = prefs.getLong(key, default)
    override fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()
}

/**
 * Caches live in SharedPreferences files named "ad_cache_<name>"; init must run before the first use.
 */
object CacheFactory {
    /**
     * Until init runs, any createCache or localCache access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

    fun init(context: Context) {
        // Keeps the application context, so this singleton never holds on to an activity.
        this.context = context.applicationContext
    }

    /**
     * Each call returns a new wrapper, but the same name reaches the same file:
     * createCache("local") and localCache both use "ad_cache_local".
     */
    fun createCache(name: String): Cache<String> =
        PreferencesCache(context.getSharedPreferences("ad_cache_$name", Context.MODE_PRIVATE))

    val localCache: Cache<String> by lazy { createCache("local") }
}

/**
 * Each delegate stores its property under the property's own name.
 */
private class CacheProperty<T>(
    private val cacheProvider: () -> Cache<String>,
    private val read: Cache<String>.(String) -> T,
    private val write: Cache<String>.(String, T) -> Unit,
    private val onChange: ((T) -> Unit)? = null,
) : ReadWriteProperty<Any, T> {
    /**
     * The provider is called on every access, so a delegate can be created before
     * CacheFactory.init, as long as no get or set happens before it.
     */
    override fun getValue(thisRef: Any, property: KProperty<*>): T = cacheProvider().read(property.name)

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        // onChange runs after the write and gets the value just set, even when that value equals
        // the stored one.
        cacheProvider().write(property.name, value)
        onChange?.invoke(value)
    }
}

/**
 * A missing key reads as false.
 */
fun boolCache(cacheProvider: () -> Cache<String>): ReadWriteProperty<Any, Boolean> =
    boolCacheWithDefault(false, cacheProvider)

fun boolCacheWithDefault(default: Boolean, cacheProvider: () -> Cache<String>): ReadWriteProperty<Any, Boolean> =
    CacheProperty(cacheProvider, { getBoolean(it, default) }, { k, v -> putBoolean(k, v) })

fun observableBoolCache(
    default: Boolean,
    onChange: (Boolean) -> Unit,
    cacheProvider: () -> Cache<String>
): ReadWriteProperty<Any, Boolean> =
    CacheProperty(cacheProvider, { getBoolean(it, default) }, { k, v -> putBoolean(k, v) }, onChange)

/**
 * A missing key reads as an empty string; intCache and longCache read it as zero.
 */
fun stringCache(cacheProvider: () -> Cache<String>): ReadWriteProperty<Any, String> =
    CacheProperty(cacheProvider, { getString(it, "") }, { k, v -> putString(k, v) })

fun intCache(cacheProvider: () -> Cache<String>): ReadWriteProperty<Any, Int> =
    CacheProperty(cacheProvider, { getInt(it, 0) }, { k, v -> putInt(k, v) })

fun longCache(cacheProvider: () -> Cache<String>): ReadWriteProperty<Any, Long> =
    CacheProperty(cacheProvider, { getLong(it, 0L) }, { k, v -> putLong(k, v) })
