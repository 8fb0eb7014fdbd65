/*
 * Shows the About screen: the app version label, the framework version, the device serial number,
 * and underlined feedback and EULA links. Contact actions read their target from a string resource
 * and pass it to AppUtils. The serial number view works with the shared LoginAttemptTracker.INST
 * singleton. Each tap on it records a failed attempt, and each resume resets the count. Whether
 * the version_number and version_title views are visible is decided only once, in onCreate, from
 * that tracker's isAccessAllowed().
 */
package com.brivono.lenel.omc.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.brivono.fs.trframework.TRFramework;
import com.brivono.lenel.omc.CredentialSyncManager;
import com.brivono.lenel.omc.R;

import app.notification.LoginAttemptTracker;

import util.StringUtils;

import logging2.OmcLog;

import utils.AppUtils;

public class AboutActivity extends BaseLocationActivity {
    /**
     * This is the same singleton that onCreate checks through LoginAttemptTracker.INST, so the
     * taps recorded here and the access check share one state.
     */
    private LoginAttemptTracker serialNumberHelper = LoginAttemptTracker.INST;

    /**
     * Start an action to make a phone call.
     */

    private void dialPhoneNumber(int resourceId) {
        OmcLog.debug(getClass(), "callPhoneNumber", "callPhoneNumber");
        AppUtils.dialPhone(this, getResources().getString(resourceId));
    }

    private boolean isRtl() {
        return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Open a URL in a web browser
     *
     * @param resourceId - the value to use as target for the web browser
     */
    private void openUrl(int resourceId) {
        AppUtils.openUrl(this, getResources().getString(resourceId));
    }

    private String getSerialNumberText() {
        String serialNumberText = CredentialSyncManager.getSharedFramework().getSerialNumber();
        if (StringUtils.isNotEmpty(serialNumberText)) {
            return serialNumberText;
        }
        // Falls back to the unknown_serial resource whenever StringUtils.isNotEmpty rejects the
        // framework's value, so the serial view is never left blank.
        return getResources().getString(R.string.unknown_serial);
    }

    /**
     * Start an action to compose an email.
     */

    private void composeEmail(int resourceId) {
        OmcLog.debug(getClass(), "sendEmail", "sendEmail");
        AppUtils.sendEmail(this, getResources().getString(resourceId));
    }

    @Override
    public void onBackClicked(View view) {
        onBackPressed();
        // Must follow onBackPressed so the hold and out animations replace the default exit
        // transition for this finish.
        overridePendingTransition(R.anim.activity_hold, R.anim.activity_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These base-class flags are cleared right after super.onCreate, before the layout is set,
        // for this screen only.
        receiverEnabled = false;
        batteryCheckEnabled = false;
        autoRequestEnabled = false;
        OmcLog.debug(getClass(), "onCreate", "onCreate");

        setContentView(R.layout.activity_about);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.title_about);

        // The version_number view is held under the name debugMenuTextView, and its visibility
        // follows the access check below rather than any text set here.
        TextView debugMenuTextView = (TextView) findViewById(R.id.version_number);
        TextView appVersionTextView = (TextView) findViewById(R.id.app_version);
        TextView versionTextView = (TextView) findViewById(R.id.version_title);
        TextView serialTextView = (TextView) findViewById(R.id.serial_number);
        appVersionTextView.setText(getVersionLabel());
        versionTextView.setText(TRFramework.VERSION);
        serialTextView.setText(getSerialNumberText());

        // Visibility is fixed here at creation only. Taps counted later in onSerialNumberTapped do
        // not change it until the activity is created again.
        if (LoginAttemptTracker.INST.isAccessAllowed()) {
            debugMenuTextView.setVisibility(View.VISIBLE);
            versionTextView.setVisibility(View.VISIBLE);
        } else {
            debugMenuTextView.setVisibility(View.GONE);
            versionTextView.setVisibility(View.GONE);
        }

        Resources resources = getResources();
        if (isRtl()) {
            TextView copyrightTextView = (TextView) findViewById(R.id.copyright);
            String copyright = resources.getString(R.string.copyright);
            copyright = "\u200E" + copyright;
            copyrightTextView.setText(copyright);
        }

        TextView feedback = (TextView) findViewById(R.id.feedback_link);
        SpannableString spanString = new SpannableString(getResources().getString(R.string.feedback_link));
        // The span runs from 0 to the full length with no flags, so the whole link text is
        // underlined. An empty resource string gets a zero-length span.
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        feedback.setText(spanString);

        TextView eula = (TextView) findViewById(R.id.eula_link);
        SpannableString eulaSpanString = new SpannableString(getResources().getString(R.string.eula_link));
        eulaSpanString.setSpan(new UnderlineSpan(), 0, eulaSpanString.length(), 0);
        eula.setText(eulaSpanString);
    }

    public void onFeedbackEmailClicked(View view) {
        composeEmail(R.string.feedback_email);
    }

    public void onFeedbackPhoneClicked(View view) {
        dialPhoneNumber(R.string.feedback_phone);
    }

    public void onFeedbackUrlClicked(View view) {
        openUrl(R.string.feedback_url);
    }

    public void onGeneralEmailClicked(View view) {
        composeEmail(R.string.general_email);
    }

    public void onOpenDataPrivacy(View view) {
        startActivity(new Intent(this, DataPrivacyActivity.class));
    }

    public void onOpenEula(View view) {
        startActivity(new Intent(this, EulaActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting on every resume means serial-number taps only accumulate while the screen
        // stays in the foreground.
        serialNumberHelper.resetFailures();
    }

    /**
     * When the serial number is tapped the tap is recorded by the serial number helper.
     *
     * @param view
     */
    public void onSerialNumberTapped(View view) {
        serialNumberHelper.recordFailedAttempt();
    }
}
