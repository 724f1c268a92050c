package com.caldario.android.sysinfo

/**
 * Implemented in native code, so the native library must be loaded before any of these are called.
 *
 * The library is "cpuinfo_jni" (src/main/cpp/cpuinfo_jni.c, on libcpuinfo); [load] loads and initialises it.
 * The get*Caches arrays are [count, size in bytes, associativity (ways), line size in bytes]: the number of
 * caches of that level, then the first one's figures; an empty array when the CPU has no cache of that level.
 * Until libcpuinfo initialised, the functions answer null / false / empty arrays / 0.
 */
object CpuDataNativeProvider {
    external fun getCpuName(): String?
    external fun hasArmNeon(): Boolean
    external fun getL1dCaches(): IntArray
    external fun getL1iCaches(): IntArray
    external fun getL2Caches(): IntArray
    external fun getL3Caches(): IntArray
    external fun getL4Caches(): IntArray
    external fun getNumberOfCores(): Int
    external fun initLibrary()

    private val loaded: Boolean by lazy {
        try {
            System.loadLibrary("cpuinfo_jni")
            initLibrary()
            true
        } catch (e: UnsatisfiedLinkError) {
            false
        }
    }

    /** Loads library "cpuinfo_jni" and calls [initLibrary] on the first call; false when it can't be loaded. Later calls answer the first result. */
    fun load(): Boolean = loaded
}
