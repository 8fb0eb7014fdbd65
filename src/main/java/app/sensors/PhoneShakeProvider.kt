package app.sensors

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import app.framework.AppLogger
import java.util.Date

//Only 1 instance of PhoneShakeProvider allowed
class PhoneShakeProvider(context: Context) : SensorEventListener {

    companion object {

        /**
         * These values are shared by all instances and read on every event, so the setters take
         * effect from the next reading.
         */
        private var validityDurationMillis: Long = 1000
        private var shakeEndDurationMillis: Long = 3000
        private var detectionWindowMillis: Long = 400
        private var shakeCountThreshold = 2
        private var shakeThreshold = 8.0f       //X readings beyond this value in either direction count as shake movement
        private var sensorDelay: Int = SensorManager.SENSOR_DELAY_UI // Rate suitable for the user interface

        private val activeListeners: MutableList<SensorEventListener> = ArrayList()

        /*
        SETTERS PUBLIC
         */
        fun setValidityDurationMillis(millis: Long){
            validityDurationMillis = millis
        }
        fun setShakeEndDurationMillis(millis: Long){
            shakeEndDurationMillis = millis
        }
        fun setDetectionWindowMillis(millis: Long) {
            detectionWindowMillis = millis
        }
    }

    /*
    variables
     */
    private var shakeDetected: Boolean = false
    private var positiveX: Float = 0.0f
    private var negativeX: Float = 0.0f
    private var lastDetectionTime: Long = 0
    var detectionCount = 0

    //system service: sensorManager
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    /**
     * These start at construction time, so no cool-down applies before the first shake.
     */
    var detectedAt = Date()  //Capture time of input
    var validUntil = Date()  //Getting input is valid for short time after time of input
    var shakeEndsAt = Date() //Identify end of shaking to deactivate valid input
    /**
     * Stays unset when the device has no accelerometer; reading it then throws.
     */
    lateinit var accelerometer: Sensor

    init {
        AppLogger.getInstance()?.log("MCPhoneShakeProvider : init called")
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            AppLogger.getInstance()?.log("MCPhoneShakeProvider : init Device recognised accelerometer sensor")
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)!!
            // The list is shared by all instances, so only the newest provider keeps receiving
            // events.
            if (activeListeners.size > 0) {
                sensorManager.unregisterListener(activeListeners[0])
                activeListeners.clear()
            }
            sensorManager.registerListener(this, accelerometer, sensorDelay)
            activeListeners.add(this)
        } else {
            AppLogger.getInstance()?.log("MCPhoneShakeProvider : init Device does not recognize Accelerometer sensor")
        }
    }

    //Returns whether a shake is currently detected
    fun isPhoneShakeDetected(): Boolean {
        if(shakeDetected)
            AppLogger.getInstance()?.log("MCPhoneShakeProvider : isPhoneShakeDetected(): %s".format(shakeDetected))
        return shakeDetected
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        //not used
    }

    override fun onSensorChanged(event: SensorEvent?) {
        if (event == null) return
        val sensor = event.sensor

        if (sensor.type == Sensor.TYPE_ACCELEROMETER) {
            val now = Date()

            // A shake has three phases. It is reported for validityDurationMillis. Input is then
            // ignored until shakeEndsAt. Only after that are readings evaluated again.
            if(shakeDetected && validUntil.time > now.time){
                AppLogger.getInstance()?.log("MCPhoneShakeProvider :Shake validity duration still valid (DetectedAt: ${detectedAt.time}, ValidityEnd: ${validUntil.time})")
            }
            else if(shakeEndsAt.time > now.time){
                //If we are still within the shakeEnd time then this is a period of "inactivity" until shaking stops and further input can be registered
                AppLogger.getInstance()?.log("MCPhoneShakeProvider : Shake end date is after now (DetectedAt: ${detectedAt.time}, ShakeEnd: ${shakeEndsAt.time})")
                shakeDetected = false
            }
            else{
                //No activity now and outside the shake end period
                val xInput = event.values[0]
                val thisDetectionTime = System.currentTimeMillis()
                // If more than detectionWindowMillis (400 ms by default) has passed since the last
                // completed swing pair, the count is discarded. While lastDetectionTime is 0 no
                // pair has completed yet, so nothing resets.
                if (lastDetectionTime > 0 && thisDetectionTime - lastDetectionTime > detectionWindowMillis) {
                    detectionCount = 0
                    AppLogger.getInstance()?.log("MCPhoneShakeProvider : Detection Count Set to ZERO!!!!!")
                }

                if (xInput > shakeThreshold || xInput < -shakeThreshold) {
                    //xInput exceeded threshold - regardless of direction, so determine whether exceeded threshold in positive and/or negative direction
                    if (xInput > shakeThreshold) positiveX = xInput
                    if (xInput < -shakeThreshold) negativeX = xInput
                    AppLogger.getInstance()?.log("MCPhoneShakeProvider : xInPositiveDirection: $positiveX , xInNegativeDirection: $negativeX")

                    // The peaks persist across quieter readings and survive the count reset. A
                    // pair therefore needs one reading beyond +8 and one beyond -8, at any
                    // spacing.
                    if (positiveX != 0.0f && negativeX != 0.0f) {
                        //Movement detected in both directions so increment shake event count
                        detectionCount++
                        positiveX = 0.0f
                        negativeX = 0.0f
                        lastDetectionTime = thisDetectionTime
                        AppLogger.getInstance()?.log("MCPhoneShakeProvider : Interim detectionCount: $detectionCount")

                    }

                    // Exceeding shakeCountThreshold means three completed pairs by default. Each
                    // later pair must complete within the detection window of the one before.
                    shakeDetected = if (detectionCount > shakeCountThreshold) {
                        detectionCount = 0
                        AppLogger.getInstance()?.log("MCPhoneShakeProvider : SHAKE DETECTED!!!! Resetting detection count")
                        true
                    } else {
                        false
                    }
                } else {
                    // A reading inside the threshold clears the flag. This branch runs only after
                    // any earlier shake's validity and cool-down have passed.
                    shakeDetected = false
                }

                if(shakeDetected){
                    this.detectedAt = now
                    this.validUntil = Date(this.detectedAt.time + validityDurationMillis)
                    // Example with defaults: detection at 10000 ms gives validUntil 11000 and
                    // shakeEndsAt 14000.
                    this.shakeEndsAt = Date(this.validUntil.time + shakeEndDurationMillis)
                    AppLogger.getInstance()?.log("MCPhoneShakeProvider : Shake Detected!!! (Detected: ${shakeDetected}, DetectedAt: ${detectedAt.time}, ValidityEnd: ${validUntil.time}, ShakeEnd: ${shakeEndsAt.time})")
                }
            }
        }

    }
}
