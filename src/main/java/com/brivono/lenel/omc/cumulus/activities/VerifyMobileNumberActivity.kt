/*
 * Collects a mobile number, prefixes it with the selected country code and submits it through
 * CumulusService, moving on to VerifyEmailActivity only when the response status is 200. On launch
 * it asks Google Identity for a phone number hint, and a number picked there is filled in and
 * submitted at once through the same continue path. Country name and code come from
 * CountryCodesActivity via an activity-result launcher and feed both the label and the submitted
 * number. The shared loading flag is set while a request is in flight and blocks back navigation
 * until the callback clears it. Tapping the version text seven times reveals a spinner that
 * switches the active identity URL.
 */
package com.brivono.lenel.omc.cumulus.activities

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.databinding.DataBindingUtil
import api.model.VerifyMobileResponse
import app.cumulus.CumulusService
import app.cumulus2.CumulusConfig
import api.request.VerifyMobileRequest
import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest
import com.google.android.gms.auth.api.identity.Identity
import com.brivono.lenel.omc.OmcSettings
import com.brivono.lenel.omc.R
import com.brivono.lenel.omc.ui.BaseLocationActivity
import f2.VerifyMobileNumberBinding
import java.util.Locale
import logging2.OmcLog
import messages.StatusMessages

class VerifyMobileNumberActivity : BaseLocationActivity(), AdapterView.OnItemSelectedListener {
    /**
     * Starts blank and is set in onCreate to the US display name, to match the default code "1".
     */
    var countryName: String = ""
    /**
     * Digits only, with no plus sign, because onContinueButtonClicked adds the "+" itself.
     */
    var countryCode: String = "1"

    /**
     * Counts taps on the version text and is never reset, so every tap after the seventh rebuilds
     * the spinner again.
     */
    private var tapCount = 0
    private lateinit var binding: VerifyMobileNumberBinding

    fun onButtonClicked(v: View?) {
        when (v?.id) {
            R.id.back_button -> {
                OmcLog.debug(VerifyMobileNumberActivity::class.java,
                    "closeVerifyPhNum", "Close verify phone number activity")
                finish()
            }
            // Taps one to six keep the spinner layout hidden, and the seventh and later taps call
            // setupCountrySpinner.
            R.id.version_text_view -> {
                ++tapCount
                if (tapCount < 7) {
                    binding.spinnerLayout.visibility = View.GONE
                } else {
                    setupCountrySpinner()
                }
            }
        }
    }

    fun onContinueButtonClicked(v: View?) {
        OmcLog.debug(VerifyMobileNumberActivity::class.java,
            "onContinueButtonClicked", "Close verify phone number activity")
        // Blank or whitespace-only input is ignored, so no request is sent and the UI stays
        // enabled.
        if (binding.phoneInput.text.trim().isEmpty()) {
            return
        }
        binding.errorText.setText("")
        binding.errorText.visibility = View.GONE
        binding.progressBar.visibility = View.VISIBLE
        // Input and button are locked until onVerifyResult runs, and onBackPressed checks this
        // flag meanwhile.
        this.loading = true
        binding.phoneInput.isEnabled = false
        binding.continueButton.isEnabled = false
        // The country code goes between "+" and the trimmed input, so code "1" and input " 5550100
        // " give "+15550100".
        var mobileWithCountryCode = "+$countryCode${binding.phoneInput.text.trim()}"
        val verifyMobileRequest = VerifyMobileRequest(mobileWithCountryCode, CumulusConfig.accessor.appCode)
        OmcSettings.setCumulusCoreUrl("")
        CumulusService().verifyMobileNumber(verifyMobileRequest, object : CumulusService.VerifyMobileCallback {
            override fun onVerifyResult(verifyMobileResponse: VerifyMobileResponse) {
                // Every result, success or failure, restores the controls before the status code
                // is checked.
                this@VerifyMobileNumberActivity.loading = false
                binding.progressBar.visibility = View.GONE
                binding.continueButton.isEnabled = true
                binding.phoneInput.isEnabled = true
                if (verifyMobileResponse.statusCode == 200) {
                    OmcLog.debug(VerifyMobileNumberActivity::class.java,
                        "onContinueButtonClicked", "Mobile number verified")
                    val intent = Intent(this@VerifyMobileNumberActivity, VerifyEmailActivity::class.java)
                    val cumulusConfig = CumulusConfig.accessor
                    intent.putExtra(cumulusConfig.mobileWithCountryKey, mobileWithCountryCode)
                    // This extra takes the raw field text, which may include the spaces trimmed
                    // from the combined number.
                    intent.putExtra(cumulusConfig.mobileNumberKey, binding.phoneInput.text.toString())
                    intent.putExtra(cumulusConfig.countryCodeKey, countryCode)
                    intent.putExtra(cumulusConfig.countryNameKey, countryName)
                    startActivity(intent)
                    return
                }
                OmcLog.debug(VerifyMobileNumberActivity::class.java,
                    "onContinueButtonClicked", "Mobile number not verified. " + "ErrorCode: " + verifyMobileResponse.statusCode)
                // The message text depends on the numeric status code, and the field stays visible
                // until the next submit or edit.
                binding.errorText.setText(StatusMessages.getRegisterPhoneErrorMessage(this@VerifyMobileNumberActivity, verifyMobileResponse.statusCode), TextView.BufferType.EDITABLE)
                binding.errorText.visibility = View.VISIBLE
            }
        })
    }

    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        // While a verification request is pending, the back press is dropped.
        if (!this.loading) {
            super.onBackPressed()
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_mobile_number_verification)
        setContentView(binding.root)
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
        this.window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        countryName = Locale.US.displayCountry
        updateCountryLabel()
        batteryCheckEnabled = false
        autoRequestEnabled = false
        receiverEnabled = false
        // The watcher is attached before the hint request, so a hinted number also passes through
        // it.
        binding.phoneInput.addTextChangedListener(phoneTextWatcher)

        // Called on every onCreate, so the hint picker can come up again after the activity is
        // recreated.
        requestPhoneNumberHint()
    }

    /**
     * Reached after setupCountrySpinner's setSelection(0) and on each user pick. Any label other
     * than "Dev" or "QA" selects the production identity URL.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val textView = parent?.getChildAt(0) as TextView
        textView.setTextColor(Color.BLACK)
        val item = parent?.getItemAtPosition(position)
        val cumulusConfig = CumulusConfig.accessor
        if (item == "Dev") {
            cumulusConfig.activeIdentityUrl = cumulusConfig.devIdentityUrl
        } else if (item == "QA") {
            cumulusConfig.activeIdentityUrl = cumulusConfig.qaIdentityUrl
        } else {
            cumulusConfig.activeIdentityUrl = cumulusConfig.prodIdentityUrl
        }
        // Writes the chosen URL to settings right away, so it applies to later requests.
        configureIdentityUrl()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    private fun configureIdentityUrl() {
        OmcSettings.setSettingValue("URL_IDENTITY", CumulusConfig.accessor.activeIdentityUrl)
    }

    private fun setupCountrySpinner() {
        val spinner = findViewById<Spinner>(R.id.spinner)!!
        binding.spinnerLayout.visibility = View.VISIBLE
        // Entries come from the endpoints_array resource, and onItemSelected matches them by their
        // label text.
        val createFromResource = ArrayAdapter.createFromResource(this, R.array.endpoints_array, android.R.layout.simple_spinner_item)
        createFromResource.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = createFromResource
        spinner.onItemSelectedListener = this
        spinner.setSelection(0)
    }

    fun showCountryCodesDialog(view: View?) {
        launchCountryCodes()
    }

    fun launchCountryCodes() {
        val intent = Intent(this, CountryCodesActivity::class.java)
        countryCodeLauncher.launch(intent)
    }

    /**
     * Cancelled results are ignored. On RESULT_OK a missing extra replaces the stored value with
     * an empty string.
     */
    private fun onCountryCodeResult(result: ActivityResult) {
        // The block of code to be executed after the activity returns
        val data: Intent? = result.data
        if (result.resultCode == RESULT_OK) {
            val countryName = data?.getStringExtra(CountryCodesActivity.getCountryNameExtra())
            this.countryName = countryName ?: ""
            val countryCode = data?.getStringExtra(CountryCodesActivity.getCountryCodeExtra())
            this.countryCode = countryCode ?: ""
            updateCountryLabel()
        }
    }

    fun updateCountryLabel() {
        // Renders as name(code), for example "United States(1)".
        binding.countryText.setText(this.countryName + "(" + this.countryCode + ")")
    }

    private var loading = false
    private val requestCode = 9999
    /**
     * Registered in a property initializer, so it exists before onCreate, as the result API
     * requires registration before the activity starts.
     */
    private val countryCodeLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onCountryCodeResult(result)
        }

    /**
     * A number taken from the hint is placed in the field and submitted straight away with a null
     * view. Failures, including a dismissed picker, are only logged and leave the field unchanged.
     */
    private fun handlePhoneNumberHint(result: ActivityResult) {
        try {
            val phoneNumber =
                Identity.getSignInClient(this).getPhoneNumberFromIntent(result.data)
            // Use the phone number
            binding.phoneInput.setText(phoneNumber, TextView.BufferType.EDITABLE)
            // A hinted number is submitted with the default country code unless a country was
            // picked first, and it may already carry its own prefix.
            onContinueButtonClicked(null)
        } catch (e: Exception) {
            Log.e("PhoneNumberHintResultLauncher", e.message ?: "")
        }
    }

    /**
     * Like countryCodeLauncher, it must be registered at construction, before
     * requestPhoneNumberHint launches it from onCreate.
     */
    private val phoneHintLauncher =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) {
            handlePhoneNumberHint(it)
        }

    /**
     * Both a failed intent request and a failed launch are only logged, and the user can then type
     * the number by hand.
     */
    private fun requestPhoneNumberHint() {
        val request: GetPhoneNumberHintIntentRequest =
            GetPhoneNumberHintIntentRequest.builder().build()
        Identity.getSignInClient(this)
            .getPhoneNumberHintIntent(request)
            .addOnSuccessListener { result: PendingIntent ->
                try {
                    phoneHintLauncher.launch(
                        IntentSenderRequest.Builder(result)
                            .build()
                    )
                } catch (e: Exception) {
                    Log.e("TAG", "Launching the PendingIntent failed")
                }
            }
            .addOnFailureListener {
                Log.e("TAG", "Phone Number Hint failed")
            }
    }

    private val phoneTextWatcher = object : TextWatcher {
        override fun onTextChanged(
            sequence: CharSequence,
            start: Int,
            before: Int,
            count: Int
        ) {
            // The button's enabled state follows whether the field is empty. It is not trimmed, so
            // whitespace-only text still enables it, and onContinueButtonClicked then rejects that
            // text.
            binding.continueButton.isEnabled = sequence.isNotEmpty()
            // Clearing the field shows the empty_number message, and any new character hides it
            // along with any server error.
            if (sequence.isEmpty()) {
                binding.errorText.setText(R.string.empty_number)
                binding.errorText.visibility = View.VISIBLE
            } else {
                binding.errorText.setText("")
                binding.errorText.visibility = View.GONE
            }
        }

        override fun beforeTextChanged(sequence: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun afterTextChanged(s: Editable) {
        }
    }
}
