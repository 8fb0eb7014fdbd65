package app.sensors

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import app.framework.AppLogger
import kotlin.math.abs
import kotlin.math.sqrt

//Only 1 instance of UserWalkingProvider allowed
class UserWalkingProvider(context: Context, private val quietPeriodSeconds: Int): SensorEventListener {

    companion object {

        private var walkingThreshold: Int = 4
        private var sensorDelay: Int = SensorManager.SENSOR_DELAY_UI // Rate suitable for the user interface
        private val activeListeners: MutableList<SensorEventListener> = ArrayList()

        /*
        GETTERS PUBLIC
         */
        fun getWalkingThreshold() : Int {
            return walkingThreshold
        }
    }

    /*
    variables
     */
    private val accelerationSensorType = Sensor.TYPE_LINEAR_ACCELERATION
    private var walking: Boolean = false
    private var previouslyWalking: Boolean = false
    //system service: sensorManager
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * Stays unset when the device has no linear acceleration sensor; reading it then throws.
     */
    lateinit var accelerometer: Sensor
    private var lastWalkingSecond: Long = 0
    private var movementMapX: HashMap<Long, Int> = HashMap()
    private var movementMapY: HashMap<Long, Int> = HashMap()
    private var movementSeconds: MutableList<Long> = ArrayList()

    init {
        AppLogger.getInstance()?.log("MCMotionProvider : init called")
        if (sensorManager.getDefaultSensor(accelerationSensorType) != null) {
            AppLogger.getInstance()?.log("MCMotionProvider : init Device recognized Linear_Acceleration sensor")
            accelerometer = sensorManager.getDefaultSensor(accelerationSensorType)!!
            // The list is shared by all instances, so constructing a provider unregisters the
            // previous one and only the newest instance receives events.
            if (activeListeners.size > 0) {
                sensorManager.unregisterListener(activeListeners[0])
                activeListeners.clear()
            }
            sensorManager.registerListener(this, accelerometer, sensorDelay)
            activeListeners.add(this)
        } else {
            AppLogger.getInstance()?.log("Device does not recognize Linear_Acceleration sensor")
            //Assume user is walking then if the phone doesn't have an accelerometer
            walking = true
        }
        // Starting true makes the first sensor event log the initial false state.
        previouslyWalking = true
    }


    /*
    Private Functions
     */
    private fun toAbsInt(floatVal: Float): Int {
        // Magnitude truncated toward zero: -2.7 gives 2 and 0.9 gives 0, so weak readings add
        // nothing.
        return abs(sqrt(floatVal * floatVal).toInt())
    }

    //Returns the walking state worked out from the sensor readings
    fun isInMotion(): Boolean {
        //Assume motion if there's no sensor
        if (sensorManager.getDefaultSensor(accelerationSensorType) == null) {
            AppLogger.getInstance()?.log("MCMotionProvider : isInMotion() Device does not recognize Linear_Acceleration sensor")
            // Without the sensor the answer is always true, whatever walking holds.
            return true
        }
        return walking
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        //not used
    }

    override fun onSensorChanged(event: SensorEvent?) {
        if (event == null) return
        val sensor = event.sensor

        if (sensor.type == accelerationSensorType) {
            //What's the current second
            val currentSecond = System.currentTimeMillis() / 1000

            //If second not already in map, add key and empty object placeholders
            if (!movementMapX.containsKey(currentSecond)) {
                movementSeconds.add(currentSecond)

                //Check length of list is less than maximum
                if (movementSeconds.size > 3) {
                    //Determine intensity of movement over time - if user is NOT in motion return.   Important to check BOTH X and Y
                    var motionDetected = false
                    for ((key, value) in movementMapX) {
                        // A second counts as motion when its summed truncated readings reach 3.
                        // For example, 1.4, 0.8 and 2.1 give 1+0+2 = 3.
                        if (value >= 3) {
                            // lastWalkingSecond moves forward on every evaluation that finds no
                            // motion. So walking turns true only after motion has been found in
                            // every evaluation for more than quietPeriodSeconds. While
                            // lastWalkingSecond is still 0, the first detection sets it at once.
                            if (currentSecond - lastWalkingSecond > quietPeriodSeconds) walking = true //Motion detected
                            motionDetected = true
                            break
                        }
                    }

                    if (!motionDetected) {
                        for ((key, value) in movementMapY) {
                            if (value >= 3) {
                                if (currentSecond - lastWalkingSecond > quietPeriodSeconds) walking = true //Motion detected
                                motionDetected = true
                                break
                            }
                        }
                    }

                    if (!motionDetected) {
                        //No Motion Detected recently, so reset the walking timer
                        lastWalkingSecond = System.currentTimeMillis() / 1000
                        walking = false
                    }

                    //Clear out the oldest second of movement history
                    val oldestSecond = movementSeconds.removeAt(0)
                    movementMapX.remove(oldestSecond)
                    movementMapY.remove(oldestSecond)
                }
            }

            //Add movement information to growing history
            if (movementMapX.size <= 3) {
                // Only the X and Y axes are used; Z is ignored.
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
            // Walking changes only when a new second is evaluated, so this logs once per change of
            // state.
            if(previouslyWalking != walking){
                AppLogger.getInstance()?.log("isUserWalking: %s".format(walking))
            }
            previouslyWalking = walking
        }

    }
}
