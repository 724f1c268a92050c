/*
 * Byte counts: total size and the space usable by the app.
 */
package com.caldario.android.sysinfo

data class StorageState(
    val total: Long,
    val available: Long
)
