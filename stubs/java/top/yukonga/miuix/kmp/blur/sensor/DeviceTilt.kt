// Stand-in for the sensor part of the miuix UI library (top.yukonga.miuix.kmp.blur.sensor),
// written from this app's call sites only: the device's gravity sensor, read while composed.
package top.yukonga.miuix.kmp.blur.sensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

/**
 * The "up" direction in screen coordinates (x right, y down), in units of g: a phone held upright
 * gives (0, -1), one lying flat gives about (0, 0).
 */
@Immutable
data class DeviceTilt(val gravityX: Float, val gravityY: Float)

/** Follows the gravity sensor; stays (0, 0) where the device has none. */
@Composable
fun rememberDeviceTilt(): State<DeviceTilt> {
    val context = LocalContext.current
    val tilt = remember { mutableStateOf(DeviceTilt(0f, 0f)) }
    DisposableEffect(context) {
        val manager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        val sensor = manager?.getDefaultSensor(Sensor.TYPE_GRAVITY)
        val listener = object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent) {
                // The sensor's y axis points up the screen, so it is flipped into screen coordinates.
                tilt.value = DeviceTilt(
                    event.values[0] / SensorManager.GRAVITY_EARTH,
                    -event.values[1] / SensorManager.GRAVITY_EARTH,
                )
            }

            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
        }
        if (sensor != null) manager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI)
        onDispose { manager?.unregisterListener(listener) }
    }
    return tilt
}
