/*
 * Collects a server URL and authorization code, checks both as the user types, and submits them
 * through CredentialSyncManager.refreshCredentials. On success it clears the stored failure
 * counters and opens MainActivity after a short Timer delay; on failure it shows the sync and scan
 * error text, clears the stored URL and code, and refreshes the lockout view. Attempt count,
 * last-attempt timestamp and lockout start live in OmcSettings, so a lockout lasts across restarts
 * of this screen. The binding must be assigned in onCreate before any listener or update method
 * runs.
 */
package com.brivono.lenel.omc.cumulus.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import app.cumulus2.CumulusConfig
import app.device.ErrorMessages
import app.framework.AuthCallback
import app.framework.DeviceInfo
import app.framework.ErrorState
import app.sensors.Trigger
import bindings.VerifyAuthcodeBinding
import com.brivono.lenel.omc.CredentialSyncManager
import com.brivono.lenel.omc.OmcSettings
import com.brivono.lenel.omc.R
import com.brivono.lenel.omc.ui.MainActivity
import dialogs.DialogHelper
import logging2.OmcLog
import utils.AppUtils
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

class VerifyAuthcodeActivity : AppCompatActivity() {

    /**
     * Lockout window in seconds: 30 * 60 = 1800, compared against Unix-second differences.
     */
    private val lockoutSeconds: Long = 30 * 60
    /**
     * Replaced by a new Timer in scheduleRedirect each time a redirect is scheduled.
     */
    private var timer : Timer? = Timer()
    /**
     * Delay in milliseconds before moving to MainActivity after a successful login.
     */
    private val retryDelay: Long = 500


    /**
     * Disables the form and shows the progress view first, so the login button cannot start a
     * second request while one is running, then saves the trimmed inputs to OmcSettings before
     * refreshing credentials.
     */
    private fun startLogin() {
        setFormEnabled(false)

        OmcSettings.setServerUrl(binding.editServerUrl.text.trim().toString())
        OmcSettings.setAuthorizationCode(binding.editAuthCode.text.trim().toString())

        // Only onError acts on the outcome here; all the other callbacks are left empty.
        CredentialSyncManager.refreshCredentials(object : AuthCallback {
            override fun onAuthResult(mcDevice: DeviceInfo, mcTrigger: Trigger) {}
            override fun onCancel() {}
            override fun onComplete() {}
            override fun onDevicesFound(devices: ArrayList<*>) {}
            override fun onFailure(trError: ErrorState?) {}
            override fun onResult(mcDevice: DeviceInfo, valid: Boolean, trError: ErrorState?) {}

            override fun onError(trError: ErrorState?) {
                // A missing framework error means the login succeeded
                val error = trError?.getTrError()
                // Every view change goes through runOnUiThread, so it runs on the main thread
                // whichever thread delivers the callback.
                runOnUiThread {
                    binding.txtAuthCodeError.visibility = View.GONE
                    binding.txtServerUrlError.visibility = View.GONE

                    if( error == null) {
                        OmcLog.debug(this@VerifyAuthcodeActivity::class.java, "validateLoginDetails", "Login Success")

                        // Treats the configured value as days: a value of 7 gives now + 7 * 86400
                        // * 1000 = now + 604,800,000 ms.
                        OmcSettings.setCloudConnectNextReminder((System.currentTimeMillis() + (CumulusConfig.accessor.getAttemptLimit() * 86400 * 1000L)))

                        setFormEnabled(true)
                        OmcSettings.resetSensitivityRange()

                        // A success clears all three lockout values, so earlier failed attempts no
                        // longer count toward the limit of 3.
                        OmcSettings.setWrongLoginAttemptCount(0)
                        OmcSettings.setLockOutTimestamp(0)
                        OmcSettings.setLockOutTime(0)
                        scheduleRedirect(retryDelay)
                    } else {
                        OmcLog.debug(this@VerifyAuthcodeActivity::class.java, "validateLoginDetails", "Login Failed. MCFramework Error: ${error.toString()}")
                        setFormEnabled(true)

                        // Both messages are built from the same error and joined with a blank
                        // line, so the dialog shows the sync text above the scan text.
                        val errStringSync = ErrorMessages.getSyncErrorMessage(this@VerifyAuthcodeActivity, null, error)
                        val errStringScan = ErrorMessages.getScanErrorMessage(this@VerifyAuthcodeActivity, null, error)
                        val errString = StringBuffer(errStringSync).append("\n\n").append(errStringScan)

                        DialogHelper.showAlert(this@VerifyAuthcodeActivity,
                            errString.toString(),
                            getString(R.string.global_dialog_btn_ok),
                            null)

                        // Clears the saved URL and code so a failed pair is not kept, then
                        // recomputes the lockout view using the count that onButtonClicked already
                        // raised.
                        OmcSettings.setAuthorizationCode(null)
                        OmcSettings.setServerUrl(null)
                        updateLockoutState()
                    }
                }
            }
        })
    }

    /**
     * Runs on the Timer's background thread. It starts MainActivity from activity and then
     * finishes callingActivity, which scheduleRedirect passes as the same instance.
     */
    private class RedirectTask(
        private var activity: Activity,
        private var callingActivity: VerifyAuthcodeActivity,
    ) : TimerTask() {
        override fun run() {
            val intent = Intent(activity, MainActivity::class.java)
            activity.startActivity(intent)
            callingActivity.finish()
        }
    }

    /**
     * A cancelled java.util.Timer cannot take new tasks, so the old one is cancelled and a fresh
     * Timer is made for every redirect.
     */
    private fun scheduleRedirect(delay: Long) {
        cancelRedirect()
        timer = Timer()
        timer?.schedule(
            RedirectTask(
                this,
                this
            ),
            delay
        )
    }

    /**
     * Any exception from cancel is swallowed, so cancelling the Timer never interrupts the caller.
     */
    private fun cancelRedirect() {
        try {
            timer?.cancel()
        } catch (e: Exception) {
        }
    }

    /**
     * Locks or unlocks both fields and the login button together. The progress view is visible
     * exactly while the form is disabled.
     */
    private fun setFormEnabled(enabled: Boolean) {

        binding.editAuthCode.isEnabled = enabled
        binding.editServerUrl.isEnabled = enabled
        binding.btnAuthcodeLogin.isEnabled = enabled

        if (!enabled) {
            binding.progressView.visibility = View.VISIBLE
        } else {
            binding.progressView.visibility = View.GONE
        }
    }

    /**
     * Assigned in onCreate. Any listener or update call before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: VerifyAuthcodeBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_auth_login)

        setContentView(binding.getRoot())
        // FLAG_SECURE stops screenshots and hides the window contents in the recent-apps view
        // while the code is on screen.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)

        val serverkey = "keyserver.example"

        // Prefills the code from the launching intent. It stays empty when the extra or the extras
        // bundle is missing.
        val openInAuthCode : String = if (intent.hasExtra(CumulusConfig.accessor.getAuthCodeKey()) &&  null != intent.extras ) {
            intent.getExtras()?.getString(CumulusConfig.accessor.getAuthCodeKey()).toString()
        } else {
            ""
        }

        // With no URL extra the field falls back to serverkey. With the extra present but no
        // extras bundle it is left empty.
        val openInServerUrl : String = if (intent.hasExtra(CumulusConfig.accessor.getServerUrlKey())) {
            if (null != intent.getExtras()) {
                intent.getExtras()?.getString(CumulusConfig.accessor.getServerUrlKey()).toString()
            } else {
                ""
            }
        } else {
            serverkey
        }

        // The fields are filled before setupListeners, so the watchers do not fire during prefill.
        // The two update calls that follow then set the initial button and lockout state.
        binding.editAuthCode.setText(openInAuthCode)
        binding.editServerUrl.setText(openInServerUrl)

        setupListeners()
        updateLoginButton()
        updateLockoutState()
    }

    /**
     * Time may have passed while the screen was hidden, so the lockout state is checked again
     * here.
     */
    override fun onResume() {
        super.onResume()

        updateLoginButton()
        updateLockoutState()
    }

    fun onButtonClicked(view: View?) {
        when (view?.id) {

            R.id.btnAuthcodeLogin-> {
                // The attempt is counted and its timestamp stored before the result is known, and
                // only a success resets them. The click that brings the count to 3 also records
                // the lockout start.
                if(AppUtils.isNetworkConnected(this)){
                    incrementAttempts()
                    OmcSettings.setLockOutTimestamp(System.currentTimeMillis() / 1000)
                    if (OmcSettings.getWrongLoginAttemptCount() == 3) {
                        OmcSettings.setLockOutTime(System.currentTimeMillis().div(1000))
                    }
                    hideKeyboard()
                    startLogin()
                } else {
                    // Without a network no attempt is counted, and the message reuses the auth
                    // code error label.
                    OmcLog.debug(this@VerifyAuthcodeActivity::class.java,
                        "btnAuthcodeLogin", "Login Failed. No Internet.")
                    binding.txtAuthCodeError.setText(R.string.message_no_internet)
                    binding.txtAuthCodeError.visibility = View.VISIBLE
                }
            }
            R.id.imgClearServerURL -> {
                OmcLog.debug(this@VerifyAuthcodeActivity::class.java,
                    "imgClearServerURL", "Cumulus Server URL Cleared")
                binding.editServerUrl.text.clear()
            }
            R.id.imgClearAuthCode -> {
                OmcLog.debug(this@VerifyAuthcodeActivity::class.java,
                    "imgClearAuthCode", "Auth Code Cleared")
                binding.editAuthCode.text.clear()
            }
            // Rechecks the lockout so an expired window can bring back the login button.
            R.id.buttonLockoutMessage -> {
                OmcLog.debug(this@VerifyAuthcodeActivity::class.java,
                    "buttonLockoutMessage", "Login Button Clicked")
                updateLockoutState()
            }
            R.id.closeVerifyAuthcode -> {
                OmcLog.debug(this@VerifyAuthcodeActivity::class.java,
                    "closeVerifyAuthcode", "Verify Auth Code Screen Closed")
                finish()
            }
        }

    }

    /**
     * On each edit, shows the clear icon only when the field has text and focus, refreshes the
     * button and lockout state, and shows the invalid-code error only for non-empty trimmed text
     * that fails validation.
     */
    inner class AuthCodeTextWatcher : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (!TextUtils.isEmpty(s) && binding.editAuthCode.isFocused()) {
                binding.imgClearAuthCode.setVisibility(View.VISIBLE)
            } else {
                binding.imgClearAuthCode.setVisibility(View.GONE)
            }

            updateLoginButton()
            updateLockoutState()

            if(!TextUtils.isEmpty(binding.editAuthCode.text.trim().toString())) {
                if (CredentialSyncManager.isValidCredentialString(binding.editAuthCode.text.trim().toString()) == false ) {
                    binding.txtAuthCodeError.setText(R.string.login_error_invalid_code)
                    binding.txtAuthCodeError.visibility = View.VISIBLE
                } else {
                    binding.txtAuthCodeError.text = ""
                    binding.txtAuthCodeError.visibility = View.GONE
                }
            } else {
                binding.txtAuthCodeError.text = ""
                binding.txtAuthCodeError.visibility = View.GONE
            }

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun afterTextChanged(s: Editable?) {}
    }

    /**
     * The clear icon is visible only while the code field has focus and holds non-blank text.
     */
    inner class AuthCodeFocusListener : View.OnFocusChangeListener {

        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                if (binding.editAuthCode.text.trim().length > 0) {
                    binding.imgClearAuthCode.setVisibility(View.VISIBLE)
                } else {
                    binding.imgClearAuthCode.setVisibility(View.GONE)
                }
            } else {
                binding.imgClearAuthCode.setVisibility(View.GONE)
            }
        }
    }

    /**
     * The button is enabled only when both trimmed inputs pass CredentialSyncManager validation.
     * An empty field fails, so the button stays disabled.
     */
    private fun updateLoginButton() {
        var bInputisValid = false

        if ((CredentialSyncManager.isValidCredentialString(binding.editAuthCode.text.trim().toString()))
            && (CredentialSyncManager.isValidHostUrl(binding.editServerUrl.text.trim().toString()))) {
            bInputisValid = true
        }
        binding.btnAuthcodeLogin.isEnabled = bInputisValid
    }

    /**
     * Same flow as AuthCodeTextWatcher, but for the server URL and its own error label.
     */
    inner class ServerUrlTextWatcher : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (!TextUtils.isEmpty(s) && binding.editServerUrl.isFocused()) {
                binding.imgClearServerURL.setVisibility(View.VISIBLE)
            } else {
                binding.imgClearServerURL.setVisibility(View.GONE)
            }

            updateLoginButton()
            updateLockoutState()

            if(!TextUtils.isEmpty(binding.editServerUrl.text.trim().toString())) {
                if (CredentialSyncManager.isValidHostUrl(binding.editServerUrl.text.trim().toString()) == false ) {
                    binding.txtServerUrlError.setText(R.string.login_error_invalid_server)
                    binding.txtServerUrlError.visibility = View.VISIBLE
                } else {
                    binding.txtServerUrlError.text = ""
                    binding.txtServerUrlError.visibility = View.GONE
                }
            } else {
                binding.txtServerUrlError.text = ""
                binding.txtServerUrlError.visibility = View.GONE
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun afterTextChanged(s: Editable?) {}
    }

    /**
     * Same rule as AuthCodeFocusListener, applied to the server URL clear icon.
     */
    inner class ServerUrlFocusListener : View.OnFocusChangeListener {

        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                if (binding.editServerUrl.text.trim().length> 0) {
                    binding.imgClearServerURL.setVisibility(View.VISIBLE)
                } else {
                    binding.imgClearServerURL.setVisibility(View.GONE)
                }
            } else {
                binding.imgClearServerURL.setVisibility(View.GONE)
            }
        }
    }

    private fun setupListeners() {
        binding.editServerUrl.addTextChangedListener(ServerUrlTextWatcher())
        binding.editAuthCode.addTextChangedListener(AuthCodeTextWatcher())
        binding.editServerUrl.onFocusChangeListener = ServerUrlFocusListener()
        binding.editAuthCode.onFocusChangeListener = AuthCodeFocusListener()
    }

    /**
     * getCurrentFocus may be null. The safe calls then pass a null token and skip clearFocus.
     */
    private fun hideKeyboard() {
        val view: View? = this.getCurrentFocus()
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
        view?.clearFocus()
    }

    /**
     * Clears an expired lockout first, then measures time since the lockout start. For example,
     * 600 s elapsed gives (1800 - 600) / 60 = 20, so the message says 20 minutes.
     */
    private fun updateLockoutState(){

        resetExpiredLockout()

        val lockoutTime = (System.currentTimeMillis() / 1000) - OmcSettings.getLockOutTimeMillis()
        val seconds = (lockoutSeconds - lockoutTime) / 60

        // Lockout applies only while the count is exactly 3 and less than 1800 s have passed. In
        // that case the login button is swapped for the lockout message.
        if(lockoutTime < lockoutSeconds && OmcSettings.getWrongLoginAttemptCount() == 3){
            binding.btnAuthcodeLogin.visibility = View.GONE
            binding.buttonLockoutMessage.visibility = View.VISIBLE

            // Integer division floors the minutes. At 1700 s elapsed, 100 / 60 = 1, so the generic
            // one-minute message is shown instead of a count.
            if(seconds > 1) {
                OmcLog.debug(VerifyAuthcodeActivity::class.java, "handlePopupLockoutMessage",
                    "Login disabled for: $seconds minutes")
                binding.txtLockoutMessage.text = this.getString(R.string.lockedout_login_popup,
                    seconds.toString())

            } else {
                OmcLog.debug(VerifyAuthcodeActivity::class.java, "handlePopupLockoutMessage",
                    "Login disabled for a minute")
                binding.txtLockoutMessage.text = this.getString(R.string.lockedout_login_message)
            }
            binding.lockoutLayout.visibility = View.VISIBLE
        } else {
            OmcLog.debug(VerifyAuthcodeActivity::class.java, "handlePopupLockoutMessage",
                "Login enabled")
            binding.btnAuthcodeLogin.visibility = View.VISIBLE
            binding.buttonLockoutMessage.visibility = View.GONE
            binding.lockoutLayout.visibility = View.GONE
        }
    }

    /**
     * Measured from the last attempt's timestamp, not from the lockout start. Once 1800 s have
     * passed since the last click, all three values are cleared. A stored timestamp of 0 always
     * counts as expired.
     */
    private fun resetExpiredLockout(){
        val lockOutTime = (System.currentTimeMillis() / 1000) - OmcSettings.getLockOutTimestamp()
        if (lockOutTime >= lockoutSeconds) {
            OmcSettings.setWrongLoginAttemptCount(0)
            OmcSettings.setLockOutTime(0)
            OmcSettings.setLockOutTimestamp(0)
        }
    }

    /**
     * Counts up to 3 map to count + 1, so 3 becomes 4. Larger values fold back into 1..3: 4 gives
     * 1, 5 gives 2, 6 gives 3.
     */
    private fun incrementAttempts(){
        var numAttempts = OmcSettings.getWrongLoginAttemptCount()
        if (numAttempts > 3) {
            val attempt = numAttempts % 3 //For cases where attempts has been previously set above 3 e.g 4 5 or 6
            if (attempt == 0) {         //A multiple of 3 e.g 6 sets the counter to 3 instead of 0
                OmcSettings.setWrongLoginAttemptCount(3)
            } else {
                OmcSettings.setWrongLoginAttemptCount(attempt)
            }
        } else {
            numAttempts++
            OmcSettings.setWrongLoginAttemptCount(numAttempts)
        }
    }


}
