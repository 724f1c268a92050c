package com.caldario.android.sysinfo

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.math.sqrt

@Suppress("BlockingMethodInNonBlockingContext")
object SensorDataProvider {

    private fun getSensorManager(context: Context): SensorManager {
        return context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    }


    /**
     * Suspends until sampleSize readings with a non-zero magnitude are collected, then returns the
     * last one; sampleSize must be at least 1, otherwise last() runs on an empty list. Without the
     * sensor no event comes: cancelling the caller (e.g. a timeout) unregisters the listener.
     */
    suspend fun getLinearAccelerationValues(context: Context, sampleSize: Int = 3): Triple<Float, Float, Float> {
        return suspendCancellableCoroutine { continuation ->
            val valueList = arrayListOf<Triple<Float, Float, Float>>()
            val sensorManager = getSensorManager(context)
            val linearSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION)
            val listener = object : SensorEventListener {
                override fun onSensorChanged(event: SensorEvent) {
                    val x = event.values[0]
                    val y = event.values[1]
                    val z = event.values[2]
                    val magnitude = sqrt((x * x + y * y + z * z).toDouble())
                    // The event that completes the sample is discarded, and the listener is
                    // removed before resuming so the continuation is resumed only once.
                    if(valueList.size >= sampleSize){
                        sensorManager.unregisterListener(this, linearSensor)
                        continuation.resume(valueList.last())
                    } else {
                        // readings with zero magnitude are skipped
                        if (magnitude != 0.0)
                            valueList.add(Triple(x, y, z))
                    }
                }

                override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
                }
            }
            continuation.invokeOnCancellation { sensorManager.unregisterListener(listener) }
            sensorManager.registerListener(listener, linearSensor, SensorManager.SENSOR_DELAY_FASTEST)
        }
    }
}
