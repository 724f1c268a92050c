/*
 * Checks the device-info report that initAd sends, and two helpers of the ad library. It feeds
 * Robolectric's shadows with the host machine's memory, battery and storage figures, then compares
 * the single saveDeviceInfo report with them. It also asks the CPU provider for its core count and
 * cache lists, and resolves a cache-directory file through the AdProvider authority.
 */
package com.solrenix.kxlight

import android.app.ActivityManager
import android.content.Intent
import android.os.BatteryManager
import android.os.Environment
import androidx.core.content.FileProvider
import com.caldario.android.ad.provider.AdProvider
import com.caldario.android.sysinfo.CpuDataNativeProvider
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

class DeviceInfoTest : AppTestBase() {

    /** Job 19 with this machine's figures; Robolectric has no linear-acceleration sensor: also the sensor timeout. */
    @Test
    fun initReportsTheDeviceInfoOnce() {
        // Maps each /proc/meminfo key to its second whitespace-separated token times 1024, so
        // "MemTotal:  16384 kB" gives 16777216. If the host lacks MemTotal or MemAvailable, the !!
        // below throws.
        val kb = File("/proc/meminfo").readLines().associate { it.substringBefore(':') to it.split(Regex("\\s+"))[1].toLong() * 1024 }
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = kb["MemTotal"]!!; availMem = kb["MemAvailable"]!! })
        // The level stays null when there is no power_supply folder or no entry of type Battery.
        // In that case no broadcast is sent and the report is expected to carry 0.0.
        val level = File("/sys/class/power_supply").listFiles()
            ?.firstOrNull { File(it, "type").readText().trim() == "Battery" }?.let { File(it, "capacity").readText().trim().toInt() }
        level?.let { app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, it).putExtra(BatteryManager.EXTRA_SCALE, 100)) }
        // Mounting external storage at filesDir makes externalStorageTotal equal to
        // app.filesDir.totalSpace.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowEnvironment.setExternalStorageDirectory(app.filesDir.toPath())
        initAd()
        // single() fails on zero reports as well as on two or more, which is how "once" is
        // checked.
        val f = reports("ad/saveDeviceInfo").single().fields
        // Values are compared as strings, and the level is compared as a double, so 87 is expected
        // as "87.0".
        assertEquals(listOf(kb["MemTotal"], kb["MemAvailable"], (level ?: 0).toDouble(), app.filesDir.totalSpace).map { it.toString() },
            listOf(f["ramTotal"], f["ramAvailable"], f["batteryLevel"], f["externalStorageTotal"]))
        assertTrue(f.keys.containsAll(listOf("batteryHealth", "batteryVoltage", "ramThreshold", "externalStorageAvailable")))
        assertTrue(f["cpuCores"]!!.toInt() > 0 && !f["cpuName"].isNullOrEmpty())
    }

    @Test
    fun cpuLibraryLoadsAndDescribesTheCpu() = CpuDataNativeProvider.run {
        assertTrue(load() && getNumberOfCores() > 0)
        // NEON is expected exactly when the JVM runs on aarch64 or another arm architecture.
        assertEquals(System.getProperty("os.arch").let { it == "aarch64" || it.startsWith("arm") }, hasArmNeon())
        // Each list must either be four numbers whose first, second and fourth entries are
        // positive, or be empty; empty is allowed only for L3 and L4 (index above 1). The && binds
        // tighter than ||.
        listOf(getL1dCaches(), getL1iCaches(), getL2Caches(), getL3Caches(), getL4Caches()).forEachIndexed { i, c ->
            assertTrue("$i ${c.toList()}", c.isEmpty() && i > 1 || c.size == 4 && c[0] > 0 && c[1] > 0 && c[3] > 0)
        }
    }

    @Test
    fun adProviderSharesTheCacheDir() {
        Robolectric.setupContentProvider(AdProvider::class.java)
        val uri = FileProvider.getUriForFile(app, "com.solrenix.kxlight.adprovider", File(app.cacheDir, "a.txt").apply { writeText("ad") })
        assertEquals("content://com.solrenix.kxlight.adprovider/ad_cache/a.txt", uri.toString())
        assertEquals("ad", app.contentResolver.openInputStream(uri)!!.reader().readText())
    }
}
