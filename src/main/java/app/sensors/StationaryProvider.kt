package app.sensors

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import app.framework.AppLogger

/**
 * Keeps the same per-second X/Y history as UserWalkingProvider but looks for stillness. Without a
 * linear acceleration sensor, stationary never becomes true.
 */
class StationaryProvider(context: Context, private val stationaryDurationSeconds: Int): SensorEventListener {

    companion object {

        private var stationaryThreshold: Int = 4
        private var sensorDelay: Int = SensorManager.SENSOR_DELAY_UI // Rate suitable for the user interface
        private val activeListeners: MutableList<SensorEventListener> = ArrayList()

        /*
        GETTERS PUBLIC
        */
        fun getStationaryThreshold() : Int {
            return stationaryThreshold
        }
    }

    /*
    variables
    */
    private val sensorType = Sensor.TYPE_LINEAR_ACCELERATION
    private var stationary: Boolean = false
    //system service: sensorManager
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * Stays unset when the device has no linear acceleration sensor; reading it then throws.
     */
    lateinit var accelerometer: Sensor
    private var stationarySince: Long = System.currentTimeMillis() / 1000
    private var movementMapX: HashMap<Long, Int> = HashMap()
    private var movementMapY: HashMap<Long, Int> = HashMap()
    private var movementSeconds: MutableList<Long> = ArrayList()

    init {
        AppLogger.getInstance()?.log("MCStationaryProvider : init called")
        if (sensorManager.getDefaultSensor(sensorType) != null) {
            accelerometer = sensorManager.getDefaultSensor(sensorType)!!
            // This list belongs to this class alone, so a new StationaryProvider replaces only an
            // earlier StationaryProvider's registration.
            if (activeListeners.size > 0) {
                sensorManager.unregisterListener(activeListeners[0])
                activeListeners.clear()
            }
            sensorManager.registerListener(this, accelerometer, sensorDelay)
            activeListeners.add(this)
            AppLogger.getInstance()?.log("MCStationaryProvider : Device recognized Linear_Acceleration sensor")
        } else {
            AppLogger.getInstance()?.log("MCStationaryProvider : Device does not recognize Linear_Acceleration sensor")
        }
    }

    private fun toAbsInt(floatVal: Float): Int {
        return kotlin.math.abs(kotlin.math.sqrt(floatVal * floatVal).toInt())
    }

    //Returns the stationary state worked out from the sensor readings
    fun isStationary(): Boolean {
        AppLogger.getInstance()?.log("MCStationaryProvider : isStationary() ==${stationary}")
        return stationary
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        //not used
    }

    override fun onSensorChanged(event: SensorEvent?) {
        if (event == null) return
        val sensor = event.sensor

        if (sensor.type == sensorType) {
            //What's the current second
            val currentSecond = System.currentTimeMillis() / 1000

            //If second not already in map, add key and empty object placeholders
            if (!movementMapX.containsKey(currentSecond)) {
                movementSeconds.add(currentSecond)
                AppLogger.getInstance()?.log("MCStationaryProvider : checkStationaryDetection userMovementList.size = ${movementSeconds.size}")

                //Check length of list is less than maximum
                if (movementSeconds.size > 3) {
                    //Look for a second with little movement in the history.   Important to check BOTH X and Y
                    var stillnessDetected = false
                    for ((key, value) in movementMapX) {
                        // Stillness on either axis is enough: a second whose summed truncated
                        // readings stay below 3. For example, 0.9, 1.7 and 0.5 give 0+1+0 = 1.
                        if (value < 3) {
                            // stationarySince moves forward on every evaluation where every second
                            // shows movement. So stationary turns true only after stillness has
                            // been found in every evaluation for more than
                            // stationaryDurationSeconds, counted from that last reset, or from
                            // the provider's creation before any.
                            if (currentSecond - stationarySince > stationaryDurationSeconds) stationary = true //Still second found
                            stillnessDetected = true
                            break
                        }
                    }

                    if (!stillnessDetected) {
                        for ((key, value) in movementMapY) {
                            if (value < 3) {
                                if (currentSecond - stationarySince > stationaryDurationSeconds) stationary = true //Still second found
                                stillnessDetected = true
                                break
                            }
                        }
                    }

                    // Reached only when every recorded second reached 3 on both X and Y.
                    if (!stillnessDetected) {
                        //Movement in every recorded second, so reset the stationary timer
                        stationarySince = System.currentTimeMillis() / 1000
                        stationary = false
                    }

                    //Clear out the oldest second of movement history
                    val oldestSecond = movementSeconds.removeAt(0)
                    movementMapX.remove(oldestSecond)
                    movementMapY.remove(oldestSecond)
                }
            }

            //Add movement information to growing history
            if (movementMapX.size <= 3) {
                val sensorReadingX = event.values[0]
                val sensorReadingY = event.values[1]

                //Place reading as positive values to assume moves in any direction will apply
                val movementXReading = this.toAbsInt(sensorReadingX)
                val movementYReading = this.toAbsInt(sensorReadingY)

                //Add to existing
                val existingMovementX:Int = movementMapX[currentSecond] ?: 0
                val existingMovementY:Int = movementMapY[currentSecond] ?: 0

                //Store aggregated movement for X and Y this second
                movementMapX[currentSecond] = existingMovementX + movementXReading
                movementMapY[currentSecond] = existingMovementY + movementYReading

            }
            // Unlike the walking provider, this logs on every event, not only on changes.
            AppLogger.getInstance()?.log("MCStationaryProvider : evaluate() ${("\n\nSENSOR CHANGED STATIONARY: %s\n\n").format(stationary)}")
        }
    }
}
