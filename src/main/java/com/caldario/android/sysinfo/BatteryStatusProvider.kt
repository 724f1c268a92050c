/*
 * Reads a snapshot of battery state from the sticky battery-changed broadcast and packs it into a
 * BatteryStatus. getBatteryStatus fetches the last broadcast without listening for later ones,
 * reads status, plug type, health, voltage, level and technology from its extras, and adds a
 * capacity figure obtained by reflection in getBatteryCapacity. When no broadcast is returned, the
 * BatteryStatus defaults are used for every field.
 */
package com.caldario.android.sysinfo

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import kotlin.math.roundToLong

object BatteryStatusProvider {

    /**
     * Rounds to two decimals by scaling by 100, rounding to the nearest long and scaling back,
     * e.g. 87.456 gives 8745.6, then 8746, then 87.46; roundToLong throws on NaN, which the catch
     * turns into the unchanged value.
     */
    private fun Double.round2(): Double {
        return try {
            var tmp = this
            tmp *= 100
            tmp = tmp.roundToLong().toDouble()
            tmp /= 100

            return tmp
        } catch(e: Exception){
            return this
        }
    }

    private fun getBatteryStatusIntent(context: Context): Intent? {
        // A null receiver registers nothing, so the call only returns the current sticky intent,
        // or null when there is none.
        return context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    }

    fun getBatteryStatus(context: Context): BatteryStatus {
        val batteryStatusIntent = getBatteryStatusIntent(context) ?: return BatteryStatus()


        val status = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        // A full battery counts as charging as well.
        val isCharging =
            status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
        val chargingType = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
        val health = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1)
        val voltage = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1)

        val capacity = getBatteryCapacity(context)
        val level = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        // A missing level or scale extra gives 0.0; otherwise, e.g., level 45 on scale 50 gives
        // 90.0.
        val levelPercent =
            if(level == -1 || scale == -1) 0.0 else (level / scale.toFloat() * 100.0).round2()
        val tech = batteryStatusIntent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY) ?: ""

        return BatteryStatus(
            isCharging,
            chargingType,
            levelPercent,
            health,
            tech,
            capacity,
            voltage
        )
    }

    /**
     * Stays -1.0 when the class, constructor or method can't be found or the invocation fails.
     */
    private fun getBatteryCapacity(context: Context): Double {
        var batteryCapacity: Double = -1.0
        // PowerProfile is a hidden framework class, so it is reached through reflection
        try {
            val powerProfileClass = Class.forName("com.android.internal.os.PowerProfile")
            val powerProfileConstructor = powerProfileClass.getConstructor(Context::class.java)
            val powerProfile = powerProfileConstructor.newInstance(context)
            val getAveragePower = powerProfileClass.getMethod("getAveragePower", String::class.java)
            batteryCapacity = getAveragePower.invoke(powerProfile, "battery.capacity") as Double
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return batteryCapacity
    }

    /**
     * All fields have defaults, so BatteryStatus() stands for "no battery broadcast".
     */
    data class BatteryStatus(
        val isCharging: Boolean = false,
        val chargingType: Int = -1,
        val levelPercentage: Double = 0.0,
        val health: Int = BatteryManager.BATTERY_HEALTH_GOOD,
        val tech: String = "",
        val capacity: Double = 0.0,
        val voltage: Int = 0
    )
}
