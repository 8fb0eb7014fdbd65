package standin.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import api.model.OwnerDetailsResponse;
import api.model.RefreshTokenResponse;
import api.model.RegisterDeviceResponse;
import api.model.ServiceDetailsResponse;
import api.request.RegisterDeviceRequest;
import api.request.TokenRequest;
import api.request.VerifyMobileRequest;
import com.google.gson.Gson;
import cumulus.CumulusApi;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The stand-in cloud answers the app's Retrofit interface (cumulus.CumulusApi) with the app's
 * request and response classes: code by SMS, device registration for the right code and e-mail,
 * owner, token refresh, backup storage and the NFC credential.
 */
public class CloudServerStandInTest {

    private static final String NUMBER = "+15550100";
    private static final String EMAIL = "ann.lee@example.com";

    private CloudServerStandIn cloud;
    private String token = "";
    private String signature = "";

    @Before
    public void setUp() throws Exception {
        cloud = CloudServerStandIn.start(Paths.get("stubs/standin/cloud/cloud-server-data.json"), 0, "http://localhost:1");
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    private CumulusApi api(String base) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .addHeader("Signature", signature).addHeader("Authorization", token).build())).build();
        return new Retrofit.Builder().baseUrl(base).client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build().create(CumulusApi.class);
    }

    private RegisterDeviceRequest registration(String code, String email) {
        return new RegisterDeviceRequest(NUMBER, CloudServerStandIn.hmac(NUMBER, code), email, "device-1", "signed",
                "2.5.3", "Android 15", "");
    }

    @Test
    public void signUpBackupAndCredential() throws Exception {
        CumulusApi identity = api(cloud.getIdentityUrl());
        ServiceDetailsResponse services = identity.fetchUserInfo().execute().body();
        assertNotNull(services);

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        CumulusApi people = api(services.getPeopleServer() + "/");
        assertEquals(400, people.verifyMobile(headers, new Gson().toJson(new VerifyMobileRequest("5550100", "6100"))).execute().code());
        assertEquals(200, people.verifyMobile(headers, new Gson().toJson(new VerifyMobileRequest(NUMBER, "6100"))).execute().code());
        String code = cloud.getLastCode(NUMBER);
        assertNotNull(code);

        assertEquals(401, identity.registerDevice(registration("000000".equals(code) ? "111111" : "000000", EMAIL)).execute().code());
        assertEquals(401, identity.registerDevice(registration(code, "someone@example.com")).execute().code());
        RegisterDeviceResponse registered = identity.registerDevice(registration(code, EMAIL)).execute().body();
        assertNotNull(registered);
        assertEquals("c3RhbmQtaW4tcGhvbmUtMQ==", registered.getSettings().getAuthCode());
        assertEquals("http://localhost:1", registered.getSettings().getServerUrl());

        token = registered.getAccessToken();
        OwnerDetailsResponse owner = api(registered.getIdentities().get(0) + "/").fetchOwner(new HashMap<>()).execute().body();
        assertEquals("Ann", owner.getAttributes().getFirstName());
        assertEquals("photo", owner.getObjects().get(0).getType());

        String storage = services.getCoreServer() + "/storage/" + registered.getClientId();
        CumulusApi core = api(services.getCoreServer() + "/");
        assertEquals(404, core.downloadFile(storage + "/user_preferences.json").execute().code());
        assertEquals(200, core.uploadFile(storage, "{\"settings\":{}}").execute().code());
        assertEquals("{\"settings\":{}}", cloud.getBackup(NUMBER));

        cloud.expireAccessTokens();
        assertEquals(401, core.downloadFile(storage + "/user_preferences.json").execute().code());
        TokenRequest refresh = new TokenRequest(registered.getClientId(), registered.getClientSecret(), "device-1");
        signature = CloudServerStandIn.hmac(refresh.toString(), registered.getClientSecret());
        RefreshTokenResponse refreshed = identity.refreshToken(refresh).execute().body();
        token = refreshed.getAccessToken();
        assertEquals("{\"settings\":{}}", core.downloadFile(storage + "/user_preferences.json").execute().body());

        String credential = services.getCredentialServer() + "/credential/" + registered.getClientId() + "/cred-1001/";
        assertEquals("0012345678", api(credential).getCredential(new HashMap<>()).execute().body().getCardNumber());

        assertEquals(204, core.deleteFile(storage + "/user_preferences.json").execute().code());
        assertNull(cloud.getBackup(NUMBER));
    }
}
