package cumulus;

import api.model.CredentialResponse;
import api.model.OwnerDetailsResponse;
import api.model.RefreshTokenResponse;
import api.model.RegisterDeviceResponse;
import api.model.ServiceDetailsResponse;
import api.request.RegisterDeviceRequest;
import api.request.TokenRequest;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The cloud's REST calls, as app.cumulus.CumulusService (and the NFC settings screen) make them.
 * Identity server (base = active identity URL): service list, device registration, token refresh.
 * People server (base = people server URL): mobile verification. Owner, photo and credential
 * calls use the full URL the cloud handed out as their base ("." = that URL itself). Core storage
 * calls pass the whole file URL.
 */
public interface CumulusApi {

    @GET("services")
    Call<ServiceDetailsResponse> fetchUserInfo();

    @POST("devices/register")
    Call<RegisterDeviceResponse> registerDevice(@Body RegisterDeviceRequest request);

    @POST("token/refresh")
    Call<RefreshTokenResponse> refreshToken(@Body TokenRequest request);

    /** The body is the request already written as JSON (sent with the Content-Type header given). */
    @POST("verification/mobile")
    Call<Void> verifyMobile(@HeaderMap Map<String, String> headers, @Body String requestJson);

    @GET(".")
    Call<OwnerDetailsResponse> fetchOwner(@HeaderMap Map<String, String> headers);

    @GET(".")
    Call<ResponseBody> downloadPhoto(@HeaderMap Map<String, String> headers);

    @GET(".")
    Call<CredentialResponse> getCredential(@HeaderMap Map<String, String> headers);

    @POST
    Call<Void> uploadFile(@Url String url, @Body String data);

    @GET
    Call<String> downloadFile(@Url String url);

    @DELETE
    Call<Void> deleteFile(@Url String url);
}
