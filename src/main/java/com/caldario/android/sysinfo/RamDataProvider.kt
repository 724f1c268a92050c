/*
 * Reads memory figures from ActivityManager. Each getter fills its own MemoryInfo, so calling
 * several of them takes separate snapshots that need not agree with each other.
 */
package com.caldario.android.sysinfo

import android.app.ActivityManager
import android.content.Context

object RamDataProvider {

    private fun getActivityManager(context: Context): ActivityManager {
        return context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    }

    fun getTotalMemory(context: Context): Long {
        val memoryInfo = ActivityManager.MemoryInfo()
        getActivityManager(context).getMemoryInfo(memoryInfo)
        return memoryInfo.totalMem
    }

    fun getAvailableMemory(context: Context): Long {
        val memoryInfo = ActivityManager.MemoryInfo()
        getActivityManager(context).getMemoryInfo(memoryInfo)
        return memoryInfo.availMem
    }

    /**
     * The available-memory level at which the system treats memory as low.
     */
    fun getThreshold(context: Context): Long {
        val memoryInfo = ActivityManager.MemoryInfo()
        getActivityManager(context).getMemoryInfo(memoryInfo)
        return memoryInfo.threshold
    }
}
