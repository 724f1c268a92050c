/*
 * Reports total and usable bytes of the data directory and the primary external storage as
 * StorageState, or null when either isn't usable.
 */
package com.caldario.android.sysinfo

import android.os.Environment

object StorageDataProvider {

    fun getInternalStorageState(): StorageState? {
        val dir = Environment.getDataDirectory()
        val total = dir.totalSpace
        // A non-positive total, as File.totalSpace gives for a missing path, yields null.
        return if(total <= 0){
            null
        } else
            StorageState(total, dir.usableSpace)
    }

    fun getExternalStorageState(): StorageState? {
        // Only the mounted read-write state counts; read-only media yields null.
        val available = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
        if (available) {
            val dir = Environment.getExternalStorageDirectory()
            val total = dir.totalSpace
            val free = dir.usableSpace
            return if(total <= 0){
                null
            } else
                StorageState(total, free)
        }
        return null
    }
}
