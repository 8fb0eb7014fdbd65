/*
 * Lets the user finish device registration by entering the activation code sent by SMS and an
 * email address, then registers and authorizes the device and opens the main screen. onCreate
 * reads the mobile number and other values from the launching intent, starts SMS user consent and
 * registers a receiver whose consent result can fill in a six-digit code. Edits and focus changes
 * drive updateSubmitEnabled and updateLockoutMessage. Submit runs sendVerificationCode, then
 * authorizeCredentials, an optional sign-out and authorizeDevice; on success it runs waitForSync
 * and openMainActivity. The submit and resend counters and their timestamps live in OmcSettings,
 * so lockouts of lockoutSeconds outlast the activity, and the busy flag, shared by both network
 * paths, blocks Back while either runs.
 */
package com.brivono.lenel.omc.cumulus.activities

import dialogs.DialogHelper
import dialogs.DialogHelper.ButtonType
import app.device.ErrorMessages
import messages.StatusMessages
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.brivono.lenel.omc.CredentialSyncManager
import com.brivono.lenel.omc.OmcSettings
import com.brivono.lenel.omc.R
import com.brivono.lenel.omc.ui.MainActivity
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import app.cumulus2.CumulusConfig
import app.cumulus.CumulusService
import databinding.VerifyEmailBinding
import app.framework.AuthCallback
import app.framework.DeviceInfo
import app.framework.ErrorState
import app.sensors.Trigger
import api.model.VerifyMobileResponse
import api.request.RegisterDeviceRequest
import api.request.VerifyMobileRequest
import logging2.OmcLog
import java.util.ArrayList
import java.util.regex.Matcher
import java.util.regex.Pattern

class VerifyEmailActivity : AppCompatActivity() {
    /**
     * Set once in onCreate from the launching intent. It is used in both signed strings, the
     * register request, the resend request and the resend dialogs.
     */
    private lateinit var mobileNumber: String
    private lateinit var email: String
    private lateinit var sessionToken: String
    private lateinit var userName: String
    /**
     * Lockout window in seconds: 30 * 60 = 1800. It is compared against differences of epoch
     * seconds, so every lockout timestamp written to OmcSettings here is
     * System.currentTimeMillis() / 1000.
     */
    private val lockoutSeconds = (30 * 60).toLong()
    /**
     * Passed by the consent launcher to handleSmsResult and checked there. No other caller passes
     * a code, so on that path the check always holds.
     */
    private val smsRequestCode = 999
    private lateinit var binding: VerifyEmailBinding
    /**
     * Set to true when a register or resend request starts and cleared by its callback;
     * onBackPressed ignores Back while it is set.
     */
    private var busy = false
    /**
     * Receives the SMS retrieved broadcast that Play services send after startSmsUserConsent. It
     * is registered in onCreate and unregistered in handleSmsResult or onDestroy.
     */
    private val smsReceiver = object : BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
                val extras = intent.extras
                val status = extras!![SmsRetriever.EXTRA_STATUS] as Status
                if (status.statusCode == CommonStatusCodes.SUCCESS) {
                    // Get consent intent
                    val consentIntent: Intent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT)!!
                    // The consent intent opens the system prompt that asks the user to share the
                    // single message. If no activity can handle it, the exception is swallowed and
                    // the code must be typed by hand.
                    try {
                        smsConsentLauncher.launch(consentIntent)
                    } catch (e: ActivityNotFoundException) {
                    }
                }
            }
        }
    }

    /**
     * Launchers must be registered before the activity is started, so this one is a property
     * initializer; the receiver only launches it.
     */
    private val smsConsentLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            val _intent = result.data
            // A result without data is dropped. Otherwise handleSmsResult checks the result code
            // and extracts the code.
            if (_intent != null) {
                handleSmsResult(smsRequestCode, result, _intent)
            }
        }

    /**
     * Attached to the auth code field in setupListeners.
     */
    inner class AuthCodeTextWatcher : TextWatcher{
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        /**
         * Runs on every edit. The clear icon follows whether the field is empty, then the Submit
         * state and the lockout message are recomputed, so typing also lifts a lockout once
         * resetExpiredLockout finds its window has passed.
         */
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (TextUtils.isEmpty(s)) {
                binding.imgClearAuthcode.visibility = View.GONE
            } else {
                binding.imgClearAuthcode.visibility = View.VISIBLE
            }
            updateSubmitEnabled()
            updateLockoutMessage()
        }
    }

// Listeners

    inner class AuthCodeFocusListener : View.OnFocusChangeListener {
        /**
         * Shows the clear icon only while the auth code field has focus and non-blank trimmed
         * text. It also rechecks the email field, so the shared error line stays in step when
         * focus moves between the two fields.
         */
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                if (binding.etAuthCode.text.trim().isNotEmpty()) {
                    binding.imgClearAuthcode.visibility = View.VISIBLE
                } else {
                    binding.imgClearAuthcode.visibility = View.GONE
                }
            } else {
                binding.imgClearAuthcode.visibility = View.GONE
            }
            // A blank email shows no error here, unlike EmailTextWatcher, which shows the message
            // on empty text. Only a non-blank address that fails Patterns.EMAIL_ADDRESS shows it.
            if (TextUtils.isEmpty(binding.etEmail.text.trim().toString()) || Patterns.EMAIL_ADDRESS.matcher(binding.etEmail.text.trim()).matches()) {
                binding.txtErrorMessage.text = ""
                binding.txtErrorMessage.visibility = View.GONE
            } else {
                binding.txtErrorMessage.setText(R.string.msg_valid_email_address)
                binding.txtErrorMessage.visibility = View.VISIBLE
            }
        }
    }

    inner class EmailTextWatcher : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (TextUtils.isEmpty(s)) {
                binding.imgClearEmail.visibility = View.GONE
            } else {
                binding.imgClearEmail.visibility = View.VISIBLE
            }
            // The match uses the untrimmed text, the same way updateSubmitEnabled checks it, while
            // both focus listeners trim before matching.
            if (!TextUtils.isEmpty(s) && Patterns.EMAIL_ADDRESS.matcher(s).matches()) {
                binding.txtErrorMessage.text = ""
                binding.txtErrorMessage.visibility = View.GONE
            } else {
                binding.txtErrorMessage.setText(R.string.msg_valid_email_address)
                binding.txtErrorMessage.visibility = View.VISIBLE
            }
            updateSubmitEnabled()
            updateLockoutMessage()
        }
    }

    inner class EmailFocusListener : View.OnFocusChangeListener {
        /**
         * Same icon rule as AuthCodeFocusListener, applied to the email field and its clear icon,
         * followed by the same email check.
         */
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                if (binding.etEmail.text.trim().isNotEmpty()) {
                    binding.imgClearEmail.visibility = View.VISIBLE
                } else {
                    binding.imgClearEmail.visibility = View.GONE
                }
            } else {
                binding.imgClearEmail.visibility = View.GONE
            }
            if (TextUtils.isEmpty(binding.etEmail.text.trim().toString()) || Patterns.EMAIL_ADDRESS.matcher(binding.etEmail.text.trim()).matches()) {
                binding.txtErrorMessage.text = ""
                binding.txtErrorMessage.visibility = View.GONE
            } else {
                binding.txtErrorMessage.setText(R.string.msg_valid_email_address)
                binding.txtErrorMessage.visibility = View.VISIBLE
            }
        }
    }

    override fun onBackPressed() {
        // Prevent the user from going back while a request is in progress.
        if (busy) return
        super.onBackPressed()
    }

    /**
     * Single click handler that dispatches on the view id; ids not listed fall into the empty else
     * branch.
     */
    fun onButtonClicked(view: View?) {
        when (view?.id) {
            R.id.imgClearAuthcode -> {
                OmcLog.debug(VerifyEmailActivity::class.java, "imgClearAuthcode", "Auth Code cleared")
                binding.etAuthCode.text.clear()
            }
            R.id.imgClearEmail -> {
                OmcLog.debug(VerifyEmailActivity::class.java, "imgClearEmail", "Email cleared")
                binding.etEmail.text.clear()
            }
            R.id.btnSubmit -> {
                // Every Submit counts as an attempt before the server answers, and success in
                // authorizeDevice resets the count to 0. The timestamp written next is the
                // last-attempt time that resetExpiredLockout measures from.
                advanceLoginAttempts()
                val _time = System.currentTimeMillis()
                OmcSettings.setLockOutTimestamp(_time / 1000)

                // Record the lockout time once the attempt limit is reached
                if (OmcSettings.getWrongLoginAttemptCount() == 3) {
                    OmcLog.debug(VerifyEmailActivity::class.java, "handleLockOut", "Login disabled for 30 minutes")
                    OmcSettings.setLockOutTime(System.currentTimeMillis() / 1000)
                }

                // Hide the soft keyboard
                hideKeyboard()

                // Disable the form while the code is verified
                setVerifyFormEnabled(false)
                // sendVerificationCode reads the trimmed field values, so the fields are only
                // disabled here, not cleared.
                sendVerificationCode()
            }
            R.id.btnResendCode -> {
                // The confirmation text embeds mobileNumber. Only the positive button leads on,
                // and onResendConfirmed handles it.
                val dialogMsg = getString(R.string.dialog_msg_resend_code)
                val text = getString(R.string.dialog_msg_new_activition_code, mobileNumber)
                DialogHelper.showDialog(
                    this,
                    dialogMsg,
                    text,
                    getString(R.string.msg_button_ok),
                    getString(R.string.msg_button_cancel)
                ) { e: ButtonType -> this.onResendConfirmed(e) }
            }
            R.id.closeVerifyLogin -> {
                OmcLog.debug(VerifyEmailActivity::class.java, "closeVerifyLogin", "Close verify email activity")
                finish()
            }
            R.id.btnLockoutMessage -> {
                // This button only re-runs updateLockoutMessage, which refreshes the remaining
                // minutes, or restores Submit once the window has passed.
                OmcLog.debug(VerifyEmailActivity::class.java, "btnLockoutMessage", "Login Button Clicked")
                updateLockoutMessage()
            }
            else -> {
            }
        }
    }

// Helper functions

    private fun onResendConfirmed(e: ButtonType) {
        // Other buttons do nothing. The resend counter mirrors the submit counter: its timestamp
        // is written on each confirmed resend, and at exactly 3 updateResendLink disables the link
        // for 1800 seconds from that time.
        if (e == ButtonType.Positive) {
            advanceResendAttempts()

            val _time = System.currentTimeMillis()
            OmcSettings.setResendLockoutTime(_time / 1000)

            // Record the lockout time once the attempt limit is reached
            if (OmcSettings.getResendAttempts() == 3) {
                OmcLog.debug(VerifyEmailActivity::class.java, "handleLockOut", "Resend disabled for 30 minutes")
                OmcSettings.setResendLockoutTime(System.currentTimeMillis() / 1000)
            }

            // Hide the soft keyboard
            hideKeyboard()

            // Disable the form while the new code is requested
            setFormEnabled(false)
            // setFormEnabled(false) also disabled the resend link; the callback in requestNewCode
            // re-enables the form and recomputes the link.
            requestNewCode()
        }
    }


    // Initiate the verification process following the user entering their activation code and email addresss.
    private fun sendVerificationCode() {
        // Indicate that we're busy
        busy = true

        // Create the two encrypted strings we need and get local values for other items.
        val temporalString = CumulusConfig.accessor.signMobileNumber(mobileNumber, binding.etAuthCode.text.trim().toString())
        // Both values are signed through CumulusConfig.accessor with the mobile number. The second
        // is captured by the callback below and stored with setEncryptedAuthCode on success.
        val encryptedAuthCode = CumulusConfig.accessor.signResendRequest(mobileNumber, this)
        val phoneNumber = mobileNumber
        val email = binding.etEmail.text.trim().toString()
        val deviceId = CumulusConfig.getDeviceId()
        // Carries the platform release, e.g. "Android 14" on that release.
        val sdkVersion = "Android " + Build.VERSION.RELEASE
        val appHash = CumulusConfig.getAppHash()

        // Now, send to verification processing.
        val verifyRequest = RegisterDeviceRequest(
            phoneNumber,
            temporalString,
            email,
            deviceId,
            encryptedAuthCode,
            "2.5.3",
            sdkVersion,
            appHash
        )
        // The callback counts as a failure only when authCode is empty and statusCode is not 200.
        // Status 200 with an empty code, or any status with a code, goes on to authorization.
        CumulusService().registerDevice(verifyRequest, object : CumulusService.RegisterDeviceCallback {
            override fun onRegistered(
                clientId: String?,
                clientSecret: String?,
                accessToken: String?,
                authCode: String?,
                serverUrl: String?,
                statusCode: Int
            ) {
                // If the auth code is empty AND we didn't get a 200(OK), handle the error
                if (TextUtils.isEmpty(authCode) && statusCode != 200) {
                    // Clearing busy and re-enabling the form lets the user edit and resubmit. The
                    // status message then replaces the text that setVerifyFormEnabled(true) wrote,
                    // and the lockout check runs because this submit may have been the third.
                    busy = false

                    // Re-enable the form so it can be corrected.
                    setVerifyFormEnabled(true)

                    // Map the status code to a message
                    val errorMessage = StatusMessages.getVerifyErrorMessage(this@VerifyEmailActivity, statusCode)
                    binding.txtErrorMessage.setText(errorMessage, TextView.BufferType.EDITABLE)
                    updateSubmitEnabled()
                    updateLockoutMessage()
                } else {
                    // Save the encrypted auth code.
                    OmcSettings.setEncryptedAuthCode(encryptedAuthCode)
                    // Keep the cloud registration for token refresh, storage and owner calls.
                    OmcSettings.setCumulusClientId(clientId)
                    OmcSettings.setCumulusClientSecret(clientSecret)
                    OmcSettings.setCumulusAccessToken(accessToken)
                    // Unlike the lockout timestamps, this one is stored in milliseconds.
                    OmcSettings.setCumulusLoginTimestamp(System.currentTimeMillis())

                    // Now, authorize the current credentials and server url.
                    authorizeCredentials(phoneNumber, email, deviceId, authCode, serverUrl)
                }
            }
        })
    }

    /** Enable or disable the verification form and toggle the progress indicator. **/
    private fun setVerifyFormEnabled(enabled: Boolean) {
        // Disabling shows the progress bar and hides the error line. Enabling hides the progress
        // bar and puts the valid-email prompt back into the error line, which callers then
        // overwrite or clear as needed.
        binding.etAuthCode.isEnabled = enabled
        binding.etEmail.isEnabled = enabled
        binding.btnSubmit.isEnabled = enabled
        if (!enabled) {
            binding.progressBar.visibility = View.VISIBLE
            binding.txtErrorMessage.text = ""
            binding.txtErrorMessage.visibility = View.GONE
        } else {
            binding.progressBar.visibility = View.GONE
            binding.txtErrorMessage.setText(R.string.msg_valid_email_address)
            binding.txtErrorMessage.visibility = View.VISIBLE
        }
    }

    /** Enable or disable the form fields, including the resend link. **/
    private fun setFormEnabled(enabled: Boolean) {
        // Used around resend requests. Unlike setVerifyFormEnabled it also toggles the resend
        // link, never touches the progress bar, and leaves the error line alone when enabling.
        binding.etAuthCode.isEnabled = enabled
        binding.etEmail.isEnabled = enabled
        binding.btnSubmit.isEnabled = enabled
        binding.btnResendCode.isEnabled = enabled
        if (!enabled) {
            binding.txtErrorMessage.text = ""
            binding.txtErrorMessage.visibility = View.GONE
        }
    }

    /**
     * sendVerificationCode passes the device id as password, the auth code as alternateId and the
     * server url as cloudUrl, and authorizeDevice stores them under those parameter names.
     */
    private fun authorizeCredentials(phoneNumber: String?, email: String?, password: String?, alternateId: String?, cloudUrl: String?) {
        binding.txtErrorMessage.text = ""

        // An already authorized credential is revoked before authorizing another key.
        if (CredentialSyncManager.isDeviceCertified()) {
            // The ErrorState from sign-out is ignored, so authorization goes ahead whatever
            // sign-out reports.
            revokeCredentialThen{
                authorizeAfterRevoke(phoneNumber, email, password, alternateId, cloudUrl)
            }
        } else {
            authorizeDevice(phoneNumber, email, password, alternateId, cloudUrl)
        }
    }

    /**
     * Only forwards to authorizeDevice; it serves as the continuation for revokeCredentialThen.
     */
    private fun authorizeAfterRevoke(
        phoneNumber: String?,
        email: String?,
        password: String?,
        alternateId: String?,
        cloudUrl: String?
    ) {
        authorizeDevice(phoneNumber, email, password, alternateId, cloudUrl)
    }

    /**
     * Stores the server url and authorization code, then starts the device authorization.
     * The result is handled on the UI thread.
     */
    private fun authorizeDevice(phoneNumber: String?, email: String?, password: String?, alternateId: String?, cloudUrl: String?) {
        // Both values are stored before refreshCredentials is called, and both are cleared again
        // if it reports an error.
        OmcSettings.setServerUrl(cloudUrl)
        OmcSettings.setAuthorizationCode(alternateId)

        // Authorize the device.
        CredentialSyncManager.refreshCredentials(object : AuthCallback {
            // Of these callbacks, only onError acts; the others are empty.
            override fun onAuthResult(mcDevice: DeviceInfo, mcTrigger: Trigger) {

            }
            override fun onError(i: ErrorState?) {
                // The outcome is read from onError. A null ErrorState, or one with a null trError,
                // counts as success.
                val mcError = i?.trError

                runOnUiThread {
                    if (mcError == null) {
                        // Update the UI as needed to reflect the authorized state.
                        OmcLog.debug(VerifyEmailActivity::class.java, "authorize", "Authorization success")
                        // Success clears the attempt count and both lockout timestamps, so a later
                        // visit starts unlocked.
                        OmcSettings.setWrongLoginAttemptCount(0) // Reset login attempt when successful
                        OmcSettings.setLockOutTimestamp(0)
                        OmcSettings.setLockOutTime(0)
                        OmcSettings.setPhoneNumber(phoneNumber)
                        OmcSettings.setPassword(password)
                        OmcSettings.setEmail(email)
                        OmcSettings.setAuthorizationTime(System.currentTimeMillis())

                        OmcSettings.markAuthorized()

                        // Indicate that we're not busy.
                        busy = false

                        // Start a sync and go to the main activity
                        setVerifyFormEnabled(true)
                        binding.txtErrorMessage.text = ""
                        // waitForSync returns at once, either starting the sync or posting a
                        // retry, so the main activity opens without waiting for the sync to
                        // finish.
                        waitForSync()
                        openMainActivity()
                    } else {
                        // Raise an error indicating that the authorization attempt has failed.
                        val errorMessage = mcError.toString()
                        OmcLog.debug(VerifyEmailActivity::class.java, "authorize", "Authorization Failure. MCFramework Error: $errorMessage")

                        busy = false

                        // Enable the authorize button
                        setVerifyFormEnabled(true)
                        binding.txtErrorMessage.text = ""

                        // Clear out the stored authorization code and server url.
                        OmcSettings.setAuthorizationCode(null)
                        OmcSettings.setServerUrl(null)

                        // Build the error to be displayed in an alert.
                        val userMessage = ErrorMessages.getSyncErrorMessage(this@VerifyEmailActivity, null, mcError)
                        val securityLog = ErrorMessages.getScanErrorMessage(this@VerifyEmailActivity, null, mcError)

                        // Combine both messages for the alert
                        val errorMsg = StringBuffer(userMessage).append(" \n \n ").append(securityLog).toString()
                        DialogHelper.showMessage(
                            this@VerifyEmailActivity, errorMsg,
                            getString(R.string.msg_button_ok), null
                        )
                        // Shows the lockout if this was the third submit.
                        updateLockoutMessage()
                    }
                }
            }

            override fun onCancel() {}

            override fun onComplete() {

            }

            override fun onFailure(i: ErrorState?) {
            }

            override fun onResult(mcDevice: DeviceInfo, bSuccess: Boolean, pErrorState: ErrorState?) {

            }

            override fun onDevicesFound(mcAlertRequestList: ArrayList<*>) {
            }
        })
    }

    private fun openMainActivity() {
        val db = Intent(this, MainActivity::class.java)
        startActivity(db)
        // Finishing removes this screen from the back stack, so Back from the main activity does
        // not return here.
        finish()
    }

    /**
     * Traced: 0→1, 1→2, 2→3, and 3→4 because 3 is not above 3. Values above 3 fold with % 3
     * instead of incrementing, e.g. 4→1, 5→2, 6→3. updateLockoutMessage locks only on exactly 3.
     */
    private fun advanceLoginAttempts() {
        val _num = OmcSettings.getWrongLoginAttemptCount()
        if (_num > 3) {
            val _mod = _num % 3
            when (_mod) {
                0 -> {
                    OmcSettings.setWrongLoginAttemptCount(3)
                }
                else -> {
                    OmcSettings.setWrongLoginAttemptCount(_mod)
                }
            }
        } else {
            OmcSettings.setWrongLoginAttemptCount(_num + 1)
        }
    }

    /**
     * Same folding rules for the resend counter, e.g. 2→3, 3→4, 4→1.
     */
    private fun advanceResendAttempts() {
        val _num = OmcSettings.getResendAttempts()
        if (_num > 3) {
            val _mod = _num % 3
            when (_mod) {
                0 -> {
                    OmcSettings.setResendAttempts(3)
                }
                else -> {
                    OmcSettings.setResendAttempts(_mod)
                }
            }
        } else {
            OmcSettings.setResendAttempts(_num + 1)
        }
    }

    // Reset login attempt if the last login is more than 30 minutes ago.
    private fun resetExpiredLockout() {
        val _time = System.currentTimeMillis()
        // The difference is in seconds from the last Submit. Example: a submit 1000 s ago keeps
        // the counter; at 1800 s or more the counter and both timestamps are cleared.
        val _minutes = (_time / 1000 - OmcSettings.getLockOutTimestamp())
        if (_minutes >= lockoutSeconds) {
            OmcSettings.setWrongLoginAttemptCount(0)
            OmcSettings.setLockOutTime(0)
            OmcSettings.setLockOutTimestamp(0)
        }
    }

    private fun resetExpiredResendLock() {
        val _time = System.currentTimeMillis()
        // Same rule for the resend counter, measured from the resend timestamp, which is rewritten
        // on each confirmed resend.
        val _minutes = (_time / 1000 - OmcSettings.getResendLockoutTime())
        if (_minutes >= lockoutSeconds) {
            OmcSettings.setResendAttempts(0)
            OmcSettings.setResendLockoutTime(0)
        }
    }

    private fun updateSubmitEnabled() {
        // Enabled only when both fields are non-empty, the code is all digits, its trimmed length
        // is at most 20 and the email matches Patterns.EMAIL_ADDRESS. Visibility is handled
        // separately by updateLockoutMessage.
        binding.btnSubmit.isEnabled =
            (!TextUtils.isEmpty(binding.etAuthCode.text) && !TextUtils.isEmpty(binding.etEmail.text) && TextUtils.isDigitsOnly(
                binding.etAuthCode.text
            ) && binding.etAuthCode.text.trim().length <= 20
                    && Patterns.EMAIL_ADDRESS.matcher(binding.etEmail.text).matches())
    }

    private fun updateLockoutMessage() {
        // Expiry is applied first, so a finished window shows Submit again.
        resetExpiredLockout()

        val elapsedSeconds = System.currentTimeMillis() / 1000 - OmcSettings.getLockOutTimeMillis()
        // Example: a lockout stored 600 s ago gives (1800 - 600) / 60 = 20 minutes. At 1750 s,
        // integer division gives 0, which takes the one-minute message.
        val remainingMinutes = ((lockoutSeconds - elapsedSeconds) / 60)
        // Locks only when the counter is exactly 3. A count of 4 after another submit shows
        // Submit, and so does a zero lockout time, since elapsed is then the whole epoch time.
        if ((elapsedSeconds < lockoutSeconds && OmcSettings.getWrongLoginAttemptCount() == 3)) {
            binding.btnSubmit.visibility = View.GONE
            binding.btnLockoutMessage.visibility = View.VISIBLE

            if ((remainingMinutes > 1)) {
                OmcLog.debug(VerifyEmailActivity::class.java, "handlePopupLockoutMessage", "Login disabled for: $remainingMinutes minutes")
                binding.txtLockoutMessage.text = getString(R.string.msg_try_again_after_mins, remainingMinutes.toString())
            } else {
                OmcLog.debug(VerifyEmailActivity::class.java, "handlePopupLockoutMessage", "Login disabled for a minute")
                binding.txtLockoutMessage.text = getString(R.string.msg_try_again_after_1_min)
            }
            binding.layoutLockoutMessage.visibility = View.VISIBLE
        } else {
            OmcLog.debug(VerifyEmailActivity::class.java, "handlePopupLockoutMessage", "Login enabled")
            binding.btnSubmit.visibility = View.VISIBLE
            binding.btnLockoutMessage.visibility = View.GONE
            binding.layoutLockoutMessage.visibility = View.GONE
        }
    }

    private fun updateResendLink() {
        // A visible login lockout message takes priority: the resend link is disabled and struck
        // through without checking the resend counters, and the message text stays the login one.
        if (binding.layoutLockoutMessage.visibility == View.VISIBLE){
            binding.btnResendCode.isEnabled = false
            binding.btnResendCode.paintFlags = binding.btnResendCode.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            binding.btnResendCode.setTextColor(ContextCompat.getColor(this,android.R.color.black))
            return
        }

        resetExpiredResendLock()

        val elapsedSeconds = System.currentTimeMillis() / 1000 - OmcSettings.getResendLockoutTime()
        // Same arithmetic as the login lockout. Exactly 1 selects the singular text, e.g. elapsed
        // 1700 gives 100 / 60 = 1.
        val remainingMinutes = ((lockoutSeconds - elapsedSeconds)/60)
        if ((elapsedSeconds < lockoutSeconds && OmcSettings.getResendAttempts() == 3)) {
            binding.layoutLockoutMessage.visibility = View.VISIBLE
            if ((remainingMinutes == 1L)) {
                binding.txtLockoutMessage.text = getString(R.string.msg_resend_link_disable_minute)
            } else {
                binding.txtLockoutMessage.text = getString(R.string.msg_resend_link_disable_minutes, remainingMinutes)
            }

            binding.btnResendCode.isEnabled = false
            binding.btnResendCode.paintFlags = binding.btnResendCode.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            binding.btnResendCode.setTextColor(ContextCompat.getColor(this,android.R.color.black))
        } else {
            binding.btnResendCode.isEnabled = true
            binding.layoutLockoutMessage.visibility = View.GONE
            // Clears only the strike-through bit with and/inv, keeps the other paint flags and
            // adds LINEAR_TEXT_FLAG.
            binding.btnResendCode.paintFlags = (binding.btnResendCode.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()) or Paint.LINEAR_TEXT_FLAG
            binding.btnResendCode.setTextColor(ContextCompat.getColor(this,R.color.cumulus_semi_dark_blue))
        }
    }

    private fun hideKeyboard() {
        val view: View? = this.currentFocus
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
        // Clearing focus runs the field's focus listener with hasFocus false, which hides its
        // clear icon.
        view?.clearFocus()
    }

    private fun handleSmsResult(i: Int, result: ActivityResult, _intent: Intent?) {
        if (i == smsRequestCode && result.resultCode == Activity.RESULT_OK) {
            _intent?.let {
                // Get SMS message content
                val message: String = _intent.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE) as String
                // Extract the 6-digit code from messaage
                val pattern = Pattern.compile("\\d{6}")
                val smsCode: Matcher = pattern.matcher(message)
                if (smsCode.find()) {
                    // Filling the field runs AuthCodeTextWatcher, which updates Submit, and focus
                    // then moves to the email field. The receiver is unregistered only after a
                    // code is found; IllegalArgumentException covers a receiver that is already
                    // unregistered.
                    binding.etAuthCode.setText(smsCode.group().toString(), TextView.BufferType.EDITABLE)
                    binding.etEmail.requestFocus()
                    // Unregister SMS receiver
                    try {
                        unregisterReceiver(smsReceiver)
                    } catch (e: IllegalArgumentException) {
                    }
                }
            }
        }

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView<VerifyEmailBinding>(this, R.layout.activity_cumulus_login)
        setContentView(binding.root)
        // Disable screen captures
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

        // Initialize with provided values: the number as the code was sent to it (with country code)
        mobileNumber = intent.extras?.getString(CumulusConfig.getMobileWithCountryKey()).toString()
        // Each value goes through toString on a nullable String, so a missing extra becomes the
        // text "null" rather than throwing.
        email = intent.extras?.getString(CumulusConfig.getEmailKey()).toString()
        sessionToken = intent.extras?.getString(CumulusConfig.getSessionTokenKey()).toString()
        userName = intent.extras?.getString(CumulusConfig.getUserNameKey()).toString()

        // Get an instance of SmsRetrieverClient, used to start listening for a matching SMS message.
        val client = SmsRetriever.getClient(this)

        // Start listening for the activation SMS (from any sender: it comes from the cloud, not
        // from the user's own number).
        client.startSmsUserConsent(null)

        setupListeners()

        // Refresh the button and lockout states.
        updateSubmitEnabled()
        updateLockoutMessage()
        // Runs after updateLockoutMessage because updateResendLink defers to a visible login
        // lockout message.
        updateResendLink()
        binding.etAuthCode.requestFocus()

        // The action string is SmsRetriever.SMS_RETRIEVED_ACTION written out. The SEND permission
        // limits senders to apps holding it, and from API 33 a receiver for another app's
        // broadcasts must be registered with an exported flag.
        val intentFilter = IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(smsReceiver, intentFilter, "com.google.android.gms.auth.api.phone.permission.SEND", null, Context.RECEIVER_EXPORTED)
        } else {
            @Suppress("DEPRECATION")
            registerReceiver(smsReceiver, intentFilter, "com.google.android.gms.auth.api.phone.permission.SEND", null)
        }
    }

    /**
     * Returning false leaves the IME action to default handling. On Done, clearing focus runs
     * EmailFocusListener, which validates the email and hides its clear icon.
     */
    private fun onEditorAction(this0: VerifyEmailActivity, v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            this0.binding.etEmail.clearFocus()
        }
        return false
    }

    private fun waitForSync() {
        // Retry after a delay while an update is active, otherwise start the sync.
        if (CredentialSyncManager.isSyncInProgress()) {
            OmcLog.debug("VerifyEmailActivity: Update is active, will try sync after 2 seconds.")
            Handler(Looper.getMainLooper()).postDelayed ({
                waitForSyncDelayed(this)
            }, 2000)
        }
        else {
            OmcLog.debug("VerifyEmailActivity: sync is in progress.")
            CredentialSyncManager.performSync(true, null)
        }
    }

    private fun waitForSyncDelayed(this0: VerifyEmailActivity) {
        // Only re-enters waitForSync on the given instance for the delayed retry.
        this0.waitForSync()
    }

    private fun requestNewCode() {
        // Shows progress itself; onResendConfirmed has already disabled the form with
        // setFormEnabled(false).
        binding.progressBar.visibility = View.VISIBLE
        busy = true
        val verifyMobileRequest = VerifyMobileRequest(
            mobileNumber,
            CumulusConfig.getAppHash()
        )
        CumulusService().verifyMobileNumber(verifyMobileRequest, object : CumulusService.VerifyMobileCallback {
            override fun onVerifyResult(verifyMobileResponse: VerifyMobileResponse) {
                // Either status ends in a dialog. The form is then re-enabled, and
                // updateResendLink applies a resend lockout if this was the third confirmed
                // resend.
                binding.progressBar.visibility = View.GONE
                busy = false
                if (verifyMobileResponse.statusCode == 200) {
                    val activationCodeSent = getString(R.string.dialog_msg_activation_code_sent)
                    val msg = getString(R.string.dialog_msg_check_email, mobileNumber)
                    val ok = getString(R.string.msg_button_ok)
                    DialogHelper.showDialog(this@VerifyEmailActivity, activationCodeSent, msg, ok, null, null)
                } else {
                    val errorMsg = StatusMessages.getRegisterPhoneErrorMessage(this@VerifyEmailActivity, verifyMobileResponse.statusCode)
                    DialogHelper.showDialog(this@VerifyEmailActivity, getString(R.string.error_register_phone), errorMsg, getString(R.string.msg_button_ok), null, null)
                }

                setFormEnabled(true)
                updateResendLink()
            }
        })
    }

    private fun revokeCredentialThen(l: (ErrorState?) -> Unit)
    {
        OmcLog.debug("Verify Email Activity. revokeCredential before authorizing another key.")
        // Signs out through the shared framework and passes l as the completion, which
        // authorizeCredentials uses to continue with authorization.
        CredentialSyncManager.getSharedFramework().signOut(l)
    }

    private fun setupListeners() {
        // Initialize constraint checks
        binding.etAuthCode.addTextChangedListener(AuthCodeTextWatcher())
        binding.etEmail.addTextChangedListener(EmailTextWatcher())

        binding.etAuthCode.onFocusChangeListener = AuthCodeFocusListener()
        binding.etEmail.onFocusChangeListener = EmailFocusListener()
        binding.etEmail.setOnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
            onEditorAction(
                this,
                v,
                actionId,
                event
            )
        }
    }

    override fun onResume() {
        super.onResume()

        // Refresh the button and lockout states.
        updateSubmitEnabled()
        updateLockoutMessage()
        updateResendLink()
    }

    override fun onDestroy() {
        try {
            // The receiver may already have been unregistered after a code was filled in.
            unregisterReceiver(smsReceiver)
        } catch (e: IllegalArgumentException) {
        }
        super.onDestroy()
    }
}
