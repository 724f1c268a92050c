package com.caldario.android.sysinfo

/**
 * Implemented in native code, so the native library must be loaded before any of these are called.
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
}
