package jobs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import app.cumulus2.CumulusConfig;
import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.cumulus.activities.VerifyEmailActivity;
import com.brivono.lenel.omc.cumulus.activities.VerifyMobileNumberActivity;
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
import org.robolectric.Robolectric;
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
 * Host side shared by the backup and NFC tests: the stand-in cloud and credential server running, the
 * identity-server setting pointing at the cloud, and a cloud sign-up done through the app's own
 * screens (number, SMS code by the Play services stand-in, e-mail) for the stand-in's US account.
 */
@Config(shadows = {ShadowSmsRetriever.class, ShadowIdentity.class, CloudSignedUpBase.ShadowRetrofitPlatform.class})
abstract class CloudSignedUpBase {

    /** The host's part: Retrofit calls back on Android's main thread, as on a device. */
    @Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
    public static class ShadowRetrofitPlatform {
        @Implementation
        protected Executor defaultCallbackExecutor() {
            Handler main = new Handler(Looper.getMainLooper());
            return main::post;
        }
    }

    CredentialServerStandIn credentialServer;
    CloudServerStandIn cloud;

    @Before
    public void setUp() throws Exception {
        PlayServicesPhoneStandIn.reset();
        // The credential server knows the cloud's code for the US account with this phone's PIN.
        Path data = Paths.get("stubs/standin/credentialserver/credential-server-data.json");
        JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(data), StandardCharsets.UTF_8)).getAsJsonObject();
        json.getAsJsonArray("phones").get(0).getAsJsonObject().addProperty("pin", OmcSettings.getFrameworkPassword());
        Path copy = Files.createTempFile("credential-server-data", ".json");
        copy.toFile().deleteOnExit();
        Files.write(copy, json.toString().getBytes(StandardCharsets.UTF_8));
        credentialServer = CredentialServerStandIn.start(copy, 0);
        cloud = CloudServerStandIn.start(Paths.get("stubs/standin/cloud/cloud-server-data.json"), 0, credentialServer.getHost());
        pointAtCloud();
    }

    /** The identity-server setting pointed at the stand-in cloud, as the app reads it at start. */
    void pointAtCloud() {
        OmcSettings.setSettingValue("URL_IDENTITY", cloud.getIdentityUrl());
        CumulusConfig.accessor.loadServerUrl();
    }

    @After
    public void tearDown() {
        AuthCodeSignInTest.resetFramework(); // the sign-up's sync ends before its server stops
        cloud.stop();
        credentialServer.stop();
    }

    /** Signs up; returns the intent of the screen the app opens next (the main screen). */
    Intent signUp() {
        VerifyMobileNumberActivity numberScreen = Robolectric.buildActivity(VerifyMobileNumberActivity.class).setup().get();
        ((EditText) numberScreen.findViewById(R.id.phoneInput)).setText("5550100");
        numberScreen.findViewById(R.id.continueButton).performClick();
        Intent next = waitFor(() -> shadowOf(numberScreen).getNextStartedActivity());
        VerifyEmailActivity emailScreen = Robolectric.buildActivity(VerifyEmailActivity.class, next).setup().get();
        List<String> sent = cloud.getSentMessages();
        PlayServicesPhoneStandIn.receiveSms(emailScreen, "+15550000", sent.get(sent.size() - 1));
        ShadowLooper.idleMainLooper();
        PlayServicesPhoneStandIn.answerConsent(emailScreen, true);
        ((EditText) emailScreen.findViewById(R.id.etEmail)).setText("ann.lee@example.com");
        emailScreen.findViewById(R.id.btnSubmit).performClick();
        return waitFor(() -> shadowOf(emailScreen).getNextStartedActivity());
    }

    static <T> T waitFor(Supplier<T> value) {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            T result = value.get();
            if (result != null) return result;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        throw new AssertionError("Timed out");
    }
}
