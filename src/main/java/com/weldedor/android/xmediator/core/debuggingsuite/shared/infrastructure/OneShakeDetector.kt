/*
 * Watches the accelerometer for a back-and-forth shake and then shows a floating button in the
 * current activity that launches a debugging suite screen. A lifecycle callback registered at
 * construction keeps a weak reference to the last resumed activity, which start also sets. The
 * sensor listener created in start reads that reference when a shake fires. The repository's
 * Loomit scope flag picks which button and screen appear.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import android.app.Activity
import android.app.Application
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view.LoomitDebuggingSuiteActivity
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.GestureDetector
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.FloatingButton
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.sqrt

internal class OneShakeDetector(
    private val application: Application,
    private val debuggingSuiteRepository: DebuggingSuiteRepository
) : GestureDetector {
    private var activityReference = WeakReference<Activity>(null)

    init {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityPaused(activity: Activity) {
                // No-op
            }

            override fun onActivityStopped(activity: Activity) {
                // No-op
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                // No-op
            }

            override fun onActivityDestroyed(activity: Activity) {
                // No-op
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // No-op
            }

            override fun onActivityResumed(activity: Activity) {
                // Each resume replaces the target, so the button appears over the most recently
                // resumed activity.
                activityReference = WeakReference(activity)
            }

            override fun onActivityStarted(activity: Activity) {
                // No-op
            }
        })
    }

    /**
     * Each call registers another listener; the two locals below, captured by it, are its only
     * state between events.
     */
    override fun start(activityWeakReference: WeakReference<Activity>) {
        XMediatorLogger.info(Category.debuggingSuite) { "Gesture detection initialized" }

        activityReference = activityWeakReference
        // ACCELEROMETER
        val sensorService =
            application.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensor = sensorService.getDefaultSensor(
            Sensor.TYPE_ACCELEROMETER
        )
        // Holds the magnitude of the last strong reading, not a time; starting at standard gravity
        // (about 9.8, under 30) means the first strong reading cannot trigger a shake.
        var lastTimestamp = SensorManager.GRAVITY_EARTH
        var lastSign = 0

        val listener: SensorEventListener = object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent?) {
                event?.let {
                    val x = it.values[0]
                    val y = it.values[1]
                    val z = it.values[2]
                    val r = sqrt(x * x + y * y + z * z)
                    // Gives -1 or 1; for x of exactly 0, 0f/0f is NaN, which toInt turns into 0.
                    val currentSign = (x / abs(x)).toInt()
                    // Example: x=25, y=20, z=5 gives r=sqrt(1050)≈32.4; if the previous strong
                    // reading had negative x, the signs differ and the button is shown.
                    if (r > 30 && lastTimestamp > 30 && currentSign != lastSign) {
                        onShakeDetected()
                    }
                    // Only readings above 30 update the state, so after the first one
                    // lastTimestamp always exceeds 30 and the check above reduces to a sign flip
                    // between strong readings.
                    if (r > 30) { // Threshold
                        lastTimestamp = r
                        lastSign = currentSign
                    }
                }
            }

            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
                // NO_OP
            }
        }
        sensorService.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL)
    }

    private fun onShakeDetected() {
        XMediatorLogger.debug(Category.debuggingSuite) { "Gesture detected, attempting to show button..." }
        val activity = activityReference.get()
        if (activity != null) {
            // The repository from DependencyContainer is initialised and marked opened before the
            // scope check, which uses the constructor's repository instead.
            DependencyContainer.debuggingSuiteRepository.init()
            DependencyContainer.debuggingSuiteRepository.setDebuggingSuiteOpened()
            if (debuggingSuiteRepository.isLoomitScope()) {
                showLoomitSuiteButton(activity)
            } else {
                showDebuggingSuiteButton(activity)
            }
        }
    }

    private fun showDebuggingSuiteButton(activity: Activity) {
        FloatingButton().showIn(activity, R.layout.com_weldedor_layout_button_debugger_x3m_launch) {
            DebuggingSuiteActivity.launch(application)
        }
    }

    private fun showLoomitSuiteButton(activity: Activity) {
        FloatingButton().showIn(activity, R.layout.com_weldedor_layout_button_debugger_loomit_launch) {
            LoomitDebuggingSuiteActivity.launch(application)
        }
    }
}
