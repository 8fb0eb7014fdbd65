/*
 * Stand-in for the Play services app behind com.google.android.gms.auth.api.identity.Identity's
 * sign-in client: a Robolectric shadow whose getSignInClient answers with PlayServicesPhoneStandIn's
 * phone-number hint (the numbers the test sets). Register with @Config(shadows = ...).
 */
package standin.playservices;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Identity.class)
public class ShadowIdentity {

    @Implementation
    protected static SignInClient getSignInClient(Activity activity) {
        return new PlayServicesPhoneStandIn.HintClient(activity);
    }

    @Implementation
    protected static SignInClient getSignInClient(Context context) {
        return new PlayServicesPhoneStandIn.HintClient(context);
    }
}
