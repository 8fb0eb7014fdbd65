/*
 * Stand-in for the Play services app behind com.google.android.gms.auth.api.phone.SmsRetriever:
 * a Robolectric shadow whose getClient answers with PlayServicesPhoneStandIn's client (SMS User
 * Consent from the messages the test lets arrive). Register with @Config(shadows = ...).
 */
package standin.playservices;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SmsRetriever.class)
public class ShadowSmsRetriever {

    @Implementation
    protected static SmsRetrieverClient getClient(Activity activity) {
        return new PlayServicesPhoneStandIn.Client(activity);
    }

    @Implementation
    protected static SmsRetrieverClient getClient(Context context) {
        return new PlayServicesPhoneStandIn.Client(context);
    }
}
