package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.cumulus2.CumulusConfig;
import com.brivono.fs.trframework.TRFramework;
import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.cumulus.activities.CountryCodesActivity;
import com.brivono.lenel.omc.cumulus.activities.VerifyEmailActivity;
import com.brivono.lenel.omc.cumulus.activities.VerifyMobileNumberActivity;
import com.brivono.lenel.omc.ui.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import standin.cloud.CloudServerStandIn;
import standin.credentialserver.CredentialServerStandIn;
import standin.playservices.PlayServicesPhoneStandIn;
import standin.playservices.ShadowIdentity;
import standin.playservices.ShadowSmsRetriever;

/**
 * Cloud sign-up by mobile number: VerifyMobileNumberActivity (country from
 * CountryCodesActivity) sends the number to the stand-in cloud, which "texts" a code; the SMS
 * reaches VerifyEmailActivity through the Play services stand-in's consent flow; code and e-mail
 * register the device, the cloud's answer is stored and the framework is authorised by the stand-in
 * credential server, then the main screen opens. Then the rules: unknown number, wrong code or
 * e-mail, malformed e-mail, three failures lock the form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = {ShadowSmsRetriever.class, ShadowIdentity.class, CloudSignUpTest.ShadowRetrofitPlatform.class})
public class CloudSignUpTest {

    private static final String UK_NUMBER = "7700900123";
    private static final String UK_EMAIL = "sam.doe@example.com";
    private static final String UK_CLOUD_CODE = "c3RhbmQtaW4tcGhvbmUtMg==";

    /**
     * The host's part: Retrofit delivers its callbacks on Android's main thread, but picks that
     * platform only on a Dalvik VM; under the JVM it would call back on OkHttp's threads.
     */
    @Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
    public static class ShadowRetrofitPlatform {
        @Implementation
        protected Executor defaultCallbackExecutor() {
            Handler main = new Handler(Looper.getMainLooper());
            return main::post;
        }
    }

    private CredentialServerStandIn credentialServer;
    private CloudServerStandIn cloud;

    @Before
    public void setUp() throws Exception {
        PlayServicesPhoneStandIn.reset();
        // The credential server also knows the code the cloud hands out for the UK account.
        Path data = Paths.get("stubs/standin/credentialserver/credential-server-data.json");
        JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(data), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray phones = json.getAsJsonArray("phones");
        JsonObject phone = phones.get(0).getAsJsonObject().deepCopy();
        phone.addProperty("authorizationCode", UK_CLOUD_CODE);
        phone.addProperty("keySerialNumber", 50003);
        phones.add(phone);
        Path copy = Files.createTempFile("credential-server-data", ".json");
        copy.toFile().deleteOnExit();
        Files.write(copy, json.toString().getBytes(StandardCharsets.UTF_8));
        credentialServer = CredentialServerStandIn.start(copy, 0);
        cloud = CloudServerStandIn.start(Paths.get("stubs/standin/cloud/cloud-server-data.json"), 0, credentialServer.getHost());
        // The identity server is the app's URL_IDENTITY setting, read as the app does at start.
        OmcSettings.setSettingValue("URL_IDENTITY", cloud.getIdentityUrl());
        CumulusConfig.accessor.loadServerUrl();
    }

    @After
    public void tearDown() {
        cloud.stop();
        credentialServer.stop();
    }

    @Test
    public void signUpWithMobileNumberOpensMainScreen() {
        VerifyMobileNumberActivity numberScreen = Robolectric.buildActivity(VerifyMobileNumberActivity.class).setup().get();
        pickCountry(numberScreen, "United Kingdom");
        assertEquals("United Kingdom(44)", text(numberScreen, R.id.countryText));
        VerifyEmailActivity emailScreen = continueWith(numberScreen, UK_NUMBER);

        // The cloud's SMS reaches the phone; the user allows the app to read it: the code is filled in.
        List<String> sent = cloud.getSentMessages();
        assertTrue(PlayServicesPhoneStandIn.receiveSms(emailScreen, "+15550000", sent.get(sent.size() - 1)));
        idle();
        assertTrue(PlayServicesPhoneStandIn.answerConsent(emailScreen, true));
        assertEquals(cloud.getLastCode("+44" + UK_NUMBER), text(emailScreen, R.id.etAuthCode));

        type(emailScreen, R.id.etEmail, UK_EMAIL);
        emailScreen.findViewById(R.id.btnSubmit).performClick();
        Intent next = waitFor(() -> shadowOf(emailScreen).getNextStartedActivity());

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(OmcSettings.getCumulusClientId().isEmpty());
        assertFalse(OmcSettings.getCumulusAccessToken().isEmpty());
        assertEquals(credentialServer.getHost(), OmcSettings.getServerUrl());
        assertEquals(UK_CLOUD_CODE, OmcSettings.getAuthorizationCode());
        assertTrue(TRFramework.getInstance().isAuthorized());
        assertNull(cloud.getLastCode("+44" + UK_NUMBER)); // the code is used up
    }

    @Test
    public void unknownNumberIsRefusedOnTheNumberScreen() {
        VerifyMobileNumberActivity numberScreen = Robolectric.buildActivity(VerifyMobileNumberActivity.class).setup().get();
        type(numberScreen, R.id.phoneInput, "5550199");
        numberScreen.findViewById(R.id.continueButton).performClick();
        String error = waitFor(() -> {
            View view = numberScreen.findViewById(R.id.errorText);
            return view.getVisibility() == View.VISIBLE ? text(numberScreen, R.id.errorText) : null;
        });
        assertEquals(numberScreen.getString(R.string.cumulus_error_not_found), error);
        assertNull(shadowOf(numberScreen).getNextStartedActivity());
        assertTrue(cloud.getSentMessages().isEmpty());
    }

    @Test
    public void wrongCodeOrEmailIsRefusedAndThirdFailureLocksTheForm() {
        VerifyMobileNumberActivity numberScreen = Robolectric.buildActivity(VerifyMobileNumberActivity.class).setup().get();
        VerifyEmailActivity emailScreen = continueWith(numberScreen, "5550100");
        String code = cloud.getLastCode("+15550100");
        String wrongCode = "000000".equals(code) ? "111111" : "000000";
        String refused = emailScreen.getString(R.string.cumulus_error_invalid_code);

        assertEquals(refused, submitAndWaitForError(emailScreen, wrongCode, "ann.lee@example.com"));
        assertEquals(refused, submitAndWaitForError(emailScreen, code, "someone@example.com"));
        assertEquals(View.VISIBLE, emailScreen.findViewById(R.id.btnSubmit).getVisibility());
        assertEquals(refused, submitAndWaitForError(emailScreen, wrongCode, "ann.lee@example.com"));

        assertEquals(View.GONE, emailScreen.findViewById(R.id.btnSubmit).getVisibility());
        assertEquals(View.VISIBLE, emailScreen.findViewById(R.id.layoutLockoutMessage).getVisibility());
        assertNull(shadowOf(emailScreen).getNextStartedActivity());
        assertTrue(OmcSettings.getCumulusClientId() == null || OmcSettings.getCumulusClientId().isEmpty());
        TRFramework framework = TRFramework.getInstance();
        assertTrue(framework == null || !framework.isAuthorized());
    }

    @Test
    public void malformedEmailCannotBeSubmitted() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyEmailActivity.class)
                .putExtra(CumulusConfig.getMobileWithCountryKey(), "+15550100");
        VerifyEmailActivity emailScreen = Robolectric.buildActivity(VerifyEmailActivity.class, intent).setup().get();
        type(emailScreen, R.id.etAuthCode, "123456");
        type(emailScreen, R.id.etEmail, "ann.lee@example");
        assertFalse(emailScreen.findViewById(R.id.btnSubmit).isEnabled());
        assertEquals(emailScreen.getString(R.string.msg_valid_email_address), text(emailScreen, R.id.txtErrorMessage));
        type(emailScreen, R.id.etEmail, "ann.lee@example.com");
        assertTrue(emailScreen.findViewById(R.id.btnSubmit).isEnabled());
    }

    // ------------------------------------------------------------------ the user's part

    private static void pickCountry(Activity numberScreen, String name) {
        numberScreen.findViewById(R.id.countryText).performClick();
        Intent pick = shadowOf(numberScreen).getNextStartedActivityForResult().intent;
        shadowOf(numberScreen).getNextStartedActivity();
        CountryCodesActivity picker = Robolectric.buildActivity(CountryCodesActivity.class, pick).setup().get();
        type(picker, R.id.editSearch, name);
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        tap(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
        assertTrue(picker.isFinishing());
        shadowOf(numberScreen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static VerifyEmailActivity continueWith(VerifyMobileNumberActivity numberScreen, String number) {
        type(numberScreen, R.id.phoneInput, number);
        numberScreen.findViewById(R.id.continueButton).performClick();
        Intent next = waitFor(() -> shadowOf(numberScreen).getNextStartedActivity());
        assertEquals(VerifyEmailActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(VerifyEmailActivity.class, next).setup().get();
    }

    private static String submitAndWaitForError(VerifyEmailActivity screen, String code, String email) {
        type(screen, R.id.etAuthCode, code);
        type(screen, R.id.etEmail, email);
        screen.findViewById(R.id.btnSubmit).performClick();
        return waitFor(() -> screen.findViewById(R.id.etEmail).isEnabled() ? text(screen, R.id.txtErrorMessage) : null);
    }

    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
    }

    private static void type(Activity activity, int id, String value) {
        EditText field = activity.findViewById(id);
        field.setText(value);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the supplier gives a value (network answers come on it). */
    private static <T> T waitFor(Supplier<T> value) {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            idle();
            T result = value.get();
            if (result != null) {
                return result;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        throw new AssertionError("Timed out");
    }
}
