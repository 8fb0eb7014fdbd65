package jobs;

import static jobs.StartUpTest.follow;
import static jobs.StartUpTest.nextStarted;
import static jobs.StartUpTest.screenText;
import static jobs.StartUpTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.cumulus.activities.LegalActivity;
import com.brivono.lenel.omc.cumulus.activities.LoginOptionsActivity;
import com.brivono.lenel.omc.cumulus.activities.VerifyAuthcodeActivity;
import com.brivono.lenel.omc.cumulus.activities.VerifyMobileNumberActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Accept the legal terms and choose how to sign in: Accept works only once the box is ticked,
 * the acceptance is stored, and the sign-in choice opens the auth-code or the mobile-number
 * sign-in; the sign-in choice sends back to the legal terms while they are not accepted.
 */
@RunWith(RobolectricTestRunner.class)
public class LegalTermsTest {

    @Test
    public void acceptedTermsAreStoredAndTheSignInChoiceOpensEitherSignIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity legal = start(new Intent(app, LegalActivity.class));
        assertFalse(legal.findViewById(R.id.acceptButton).isEnabled());
        legal.findViewById(R.id.acceptButton).performClick(); // not ticked: nothing happens
        assertFalse(OmcSettings.isCumulusEulaAccepted());
        assertFalse(legal.isFinishing());

        legal.findViewById(R.id.acceptCheckBox).performClick();
        assertTrue(legal.findViewById(R.id.acceptButton).isEnabled());
        legal.findViewById(R.id.acceptButton).performClick();
        assertTrue(OmcSettings.isCumulusEulaAccepted());
        Activity options = follow(legal);
        assertEquals(LoginOptionsActivity.class, options.getClass());

        options.findViewById(R.id.emailCodeButton).performClick();
        Activity code = follow(options);
        assertEquals(VerifyAuthcodeActivity.class, code.getClass());
        assertTrue(screenText(code).contains("Enter the code from your invitation e-mail"));

        options.findViewById(R.id.mobileNumberButton).performClick();
        Activity mobile = follow(options);
        assertEquals(VerifyMobileNumberActivity.class, mobile.getClass());
        assertTrue(screenText(mobile).contains("United States(1)"));
    }

    @Test
    public void theSignInChoiceSendsBackToTheLegalTermsUntilTheyAreAccepted() throws Exception {
        Activity options = start(new Intent(RuntimeEnvironment.getApplication(), LoginOptionsActivity.class));
        assertEquals(LegalActivity.class.getName(), nextStarted(options).getComponent().getClassName());
        assertTrue(options.isFinishing());
    }
}
