/*
 * Stand-in for the Play services app's phone-number and SMS services, which are not installed
 * under Robolectric: the phone-number hint picker (Identity sign-in client,
 * getPhoneNumberHintIntent / getPhoneNumberFromIntent) and the SMS User Consent API
 * (SmsRetriever.getClient(...).startSmsUserConsent, the SMS_RETRIEVED broadcast and the consent
 * screen whose result carries the message). Its state is the test's: the phone's own numbers the
 * hint picker offers (none unless set) and the text messages that reach the phone (for example the
 * one the stand-in cloud sent, from CloudServerStandIn.getSentMessages()).
 *
 * Register the shadows ShadowSmsRetriever and ShadowIdentity (beside this file) through
 * @Config(shadows = ...). Then: setPhoneNumbers(...) before the hint is asked for;
 * receiveSms(context, text) when an SMS arrives (broadcast to consent listeners started within the
 * last five minutes, as Play services does); answerConsent(activity, allow) for the user's answer
 * on the consent screen. reset() between tests.
 */
package standin.playservices;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest;
import com.google.android.gms.auth.api.identity.GetSignInIntentRequest;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowActivity;

public final class PlayServicesPhoneStandIn {

    /** Action of the stand-in consent screen and hint picker (Play services' own activities). */
    static final String ACTION_CONSENT = "standin.playservices.SMS_USER_CONSENT";
    static final String ACTION_HINT = "standin.playservices.PHONE_NUMBER_HINT";
    private static final String EXTRA_NUMBER = "standin.playservices.PHONE_NUMBER";
    private static final long CONSENT_WINDOW_MS = 5 * 60 * 1000;

    private static final List<String> phoneNumbers = new ArrayList<>();
    private static final List<Listener> consentListeners = new ArrayList<>();
    private static String pendingMessage;

    private static final class Listener {
        final String sender;
        final long since;

        Listener(String sender, long since) {
            this.sender = sender;
            this.since = since;
        }
    }

    private PlayServicesPhoneStandIn() {
    }

    public static synchronized void reset() {
        phoneNumbers.clear();
        consentListeners.clear();
        pendingMessage = null;
    }

    /** The phone's own numbers (E.164) the hint picker offers; none means the hint fails. */
    public static synchronized void setPhoneNumbers(String... numbers) {
        phoneNumbers.clear();
        for (String number : numbers) {
            phoneNumbers.add(number);
        }
    }

    /**
     * An SMS reaches the phone. If an app listens for consent (from any sender, or the one given as
     * from), Play services asks the app to show its consent screen: SMS_RETRIEVED with a SUCCESS
     * status and the consent intent, sent to receivers holding SmsRetriever.SEND_PERMISSION.
     * Returns whether a listener took the message.
     */
    public static boolean receiveSms(Context context, String from, String text) {
        synchronized (PlayServicesPhoneStandIn.class) {
            long now = System.currentTimeMillis();
            Listener match = null;
            for (Listener listener : consentListeners) {
                if (now - listener.since <= CONSENT_WINDOW_MS && (listener.sender == null || listener.sender.equals(from))) {
                    match = listener;
                }
            }
            if (match == null) {
                return false;
            }
            consentListeners.remove(match);
            pendingMessage = text;
        }
        Intent consent = new Intent(ACTION_CONSENT);
        Intent broadcast = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent);
        context.getApplicationContext().sendBroadcast(broadcast, SmsRetriever.SEND_PERMISSION);
        return true;
    }

    /**
     * The user's answer on the consent screen the activity opened: allowed gives RESULT_OK with
     * the message, refused RESULT_CANCELED without it. Returns false if no consent screen is open.
     */
    public static boolean answerConsent(Activity activity, boolean allow) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult opened = shadow.getNextStartedActivityForResult();
        if (opened == null || !ACTION_CONSENT.equals(opened.intent.getAction())) {
            return false;
        }
        takeStarted(shadow, ACTION_CONSENT);
        String message;
        synchronized (PlayServicesPhoneStandIn.class) {
            message = pendingMessage;
            pendingMessage = null;
        }
        Intent data = new Intent();
        if (allow) {
            data.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message);
        }
        shadow.receiveResult(opened.intent, allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        return true;
    }

    /**
     * The user's choice in the hint picker the activity opened: the first of the phone's numbers
     * (RESULT_OK) or, with none, a cancelled picker. Returns false if no picker is open.
     */
    public static boolean answerHint(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult opened = shadow.getNextStartedActivityForResult();
        if (opened == null || !ACTION_HINT.equals(opened.intent.getAction())) {
            return false;
        }
        takeStarted(shadow, ACTION_HINT);
        String number;
        synchronized (PlayServicesPhoneStandIn.class) {
            number = phoneNumbers.isEmpty() ? null : phoneNumbers.get(0);
        }
        Intent data = new Intent();
        if (number != null) {
            data.putExtra(EXTRA_NUMBER, number);
        }
        shadow.receiveResult(opened.intent, number != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        return true;
    }

    /** Play services' own screen is answered here, so it leaves the activity's list of starts. */
    private static void takeStarted(ShadowActivity shadow, String action) {
        Intent started = shadow.peekNextStartedActivity();
        if (started != null && action.equals(started.getAction())) {
            shadow.getNextStartedActivity();
        }
    }

    static synchronized Task<Void> startConsent(String sender) {
        consentListeners.add(new Listener(sender, System.currentTimeMillis()));
        return Tasks.forResult(null);
    }

    /** SmsRetriever's client, answering from this stand-in. */
    static final class Client extends SmsRetrieverClient {
        Client(Context context) {
            super(context);
        }

        @Override
        public Task<Void> startSmsRetriever() {
            // The automatic (hash-matched) retriever is not what the app uses; it starts and never fires.
            return Tasks.forResult(null);
        }

        @Override
        public Task<Void> startSmsUserConsent(String senderPhoneNumber) {
            return startConsent(senderPhoneNumber);
        }
    }

    /** The Identity sign-in client's phone-number hint, answering from this stand-in. */
    static final class HintClient implements SignInClient {
        private final Context context;

        HintClient(Context context) {
            this.context = context;
        }

        @Override
        public Task<PendingIntent> getPhoneNumberHintIntent(GetPhoneNumberHintIntentRequest request) {
            synchronized (PlayServicesPhoneStandIn.class) {
                if (phoneNumbers.isEmpty()) {
                    return Tasks.forException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR, "No phone number")));
                }
            }
            return Tasks.forResult(PendingIntent.getActivity(context, 0, new Intent(ACTION_HINT), PendingIntent.FLAG_IMMUTABLE));
        }

        @Override
        public String getPhoneNumberFromIntent(Intent data) throws ApiException {
            String number = data == null ? null : data.getStringExtra(EXTRA_NUMBER);
            if (number == null) {
                throw new ApiException(Status.RESULT_CANCELED);
            }
            return number;
        }

        @Override
        public SignInCredential getSignInCredentialFromIntent(Intent data) throws ApiException {
            throw new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED));
        }

        @Override
        public Task<BeginSignInResult> beginSignIn(BeginSignInRequest request) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED)));
        }

        @Override
        public Task<PendingIntent> getSignInIntent(GetSignInIntentRequest request) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED)));
        }

        @Override
        public Task<Void> signOut() {
            return Tasks.forResult(null);
        }

        @SuppressWarnings("rawtypes")
        @Override
        public ApiKey getApiKey() {
            return null;
        }
    }
}
