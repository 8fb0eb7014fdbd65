/*
 * Wraps the Cumulus HTTP calls: device registration, token refresh, a stored preferences file,
 * owner and photo lookups on people servers, and mobile-number verification. Each method builds
 * its own Retrofit client, enqueues one call and reports through a small callback interface, so
 * most results arrive later on a callback. OmcSettings is the state all methods share:
 * refreshAccessToken writes the new secret, token and signature there, and buildApi's interceptor
 * reads them into every later request. Delete, download, upload and owner calls answer a 401 by
 * refreshing the token and reissuing themselves once the refresh returns 200. Transport failures
 * come back as -1 from the storage, owner and photo calls and as 0 from refresh, registration and
 * verification.
 */
package app.cumulus

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import api.model.OwnerDetailsResponse
import api.model.RefreshTokenResponse
import api.model.RegisterDeviceResponse
import api.model.ServiceDetailsResponse
import api.model.VerifyMobileResponse
import api.request.RegisterDeviceRequest
import api.request.TokenRequest
import api.request.VerifyMobileRequest
import app.cumulus2.CumulusConfig
import app.database.ResultGroup
import cumulus.CumulusApi
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.brivono.lenel.omc.OmcSettings
import logging2.OmcLog
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.io.File

/**
 * The class has no instance fields; all state lives in OmcSettings and CumulusConfig. The shared
 * INSTANCE and the fresh instance that refreshAccessToken creates therefore behave the same.
 */
class CumulusService {

    companion object {
        private val INSTANCE = CumulusService()

        fun getInstance(): CumulusService = INSTANCE
    }

    /**
     * Deletes the stored preferences file at core URL + "/storage/" + client id + "/" +
     * preferences file name. For example, core C, client K and file P give C/storage/K/P. Only a
     * 204 counts as success. The callback gets the HTTP code, -1 on a transport failure, or the
     * original 401 when the refresh after it fails.
     */
    fun deleteFile(callback: DeleteFileCallback) {
        val apiService = getCumulusApi().create(CumulusApi::class.java)
        val url =
            OmcSettings.getCumulusCoreUrl() + "/storage/" + OmcSettings.getCumulusClientId() + "/" + CumulusConfig.accessor.preferencesFile

        OmcLog.debug("Deleting file in Cumulus")
        apiService.deleteFile(url).enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                if (response.code() == 204) {
                    val data = "${response.body()}"
                    OmcLog.debug(
                        CumulusService::class.java,
                        "deleteFile.onResponse",
                        "Deleting file from Cumulus is successful."
                    )
                } else if (response.code() == 401) {
                    // In this case, the access token probably expired -- refresh and retry.
                    OmcLog.debug(
                        CumulusService::class.java,
                        "deleteFile.onResponse",
                        "deleteFile: Access Token expired. Refreshing the token."
                    )
                    // On a 200 refresh the whole delete is issued again, and that new call reports
                    // to the callback. A failed refresh reports this call's code.
                    refreshAccessToken(object : TokenRefreshCallback {
                        override fun onTokenRefreshed(
                            clientSecret: String?,
                            accessToken: String?,
                            responseCode: Int,
                            identityServers: List<*>?
                        ) {
                            when (responseCode) {
                                200 -> {
                                    OmcLog.debug("Access Token refreshed.")
                                    deleteFile(callback)
                                }
                                401 -> {
                                    callback.onResult(response.code())
                                }
                                else -> {
                                    OmcLog.debug("Failed to refresh the token.")
                                    // For example, a refresh that ends in a transport failure
                                    // arrives here as responseCode 0, yet the callback receives
                                    // 401, the code this delete got.
                                    callback.onResult(response.code())
                                }
                            }
                        }
                    })
                    // Returning here stops the shared onResult below from also firing. The refresh
                    // path reports on its own, so each outcome reports once.
                    return
                } else {
                    OmcLog.debug(
                        CumulusService::class.java,
                        "deleteFiled.onResponse",
                        "Delete file from Cumulus failed."
                    )
                }
                // Reached for 204 and for every code other than 401.
                callback.onResult(response.code())
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                OmcLog.debug(
                    CumulusService::class.java,
                    "deleteFile.onFailure",
                    "deleting file from cumulus failed",
                    t
                )
                callback.onResult(-1)
            }
        })
    }

    /**
     * Reads the stored preferences file from the same URL that deleteFile uses, e.g.
     * C/storage/K/P. The response is taken as a String, which the scalars converter registered in
     * buildApi supplies as plain text. The callback gets the text and the code on 200, and "" with
     * the code or -1 otherwise.
     */
    fun downloadFile(callback: DownloadFileCallback) {
        val apiService = getCumulusApi().create(CumulusApi::class.java)
        val url =
            OmcSettings.getCumulusCoreUrl() + "/storage/" + OmcSettings.getCumulusClientId() + "/" + CumulusConfig.accessor.preferencesFile

        OmcLog.debug("Downloading file from Cumulus")
        apiService.downloadFile(url).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                // Stays empty for every non-200 code, so callers receive "" together with the
                // code.
                var data = ""
                if (response.code() == 200) {
                    // A 200 with no body yields the text "null" here, because a string template
                    // prints a null reference that way.
                    data = "${response.body()}"
                    OmcLog.debug(
                        CumulusService::class.java,
                        "downloadFile.onResponse",
                        "Downloading file from Cumulus is successful."
                    )
                } else if (response.code() == 401) {
                    // In this case, the access token probably expired -- refresh and retry.
                    OmcLog.debug(
                        CumulusService::class.java,
                        "downloadFile.onResponse",
                        "downloadFile: Access Token expired. Refreshing the token."
                    )
                    // Same retry rule as deleteFile: the reissued download reports the result; a
                    // failed refresh reports this call's code.
                    refreshAccessToken(object : TokenRefreshCallback {
                        override fun onTokenRefreshed(
                            clientSecret: String?,
                            accessToken: String?,
                            responseCode: Int,
                            identityServers: List<*>?
                        ) {
                            // As in deleteFile, a refresh code of 200 reissues the download. Any
                            // other refresh code, 0 included, reports "" with this call's 401.
                            when (responseCode) {
                                200 -> {
                                    OmcLog.debug("Access Token refreshed.")
                                    downloadFile(callback)
                                }
                                401 -> {
                                    callback.onResult("", response.code())
                                }
                                else -> {
                                    OmcLog.debug("Failed to refresh the token.")
                                    callback.onResult("", response.code())
                                }
                            }
                        }
                    })
                    return
                } else {
                    OmcLog.debug(
                        CumulusService::class.java,
                        "downloadFile.onResponse",
                        "Download file from Cumulus failed."
                    )
                }
                callback.onResult(data, response.code())
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                OmcLog.debug(
                    CumulusService::class.java,
                    "downloadFile.onFailure",
                    "Download file from Cumulus failed.",
                    t
                )
                // -1 marks a transport failure; no data is passed.
                callback.onResult("", -1)
            }
        })
    }

    /**
     * Stores the people URL, fetches the owner from it, then downloads the first photo the owner
     * lists, and reports completion once that chain ends. It carries no result: callers read the
     * stored URL, badge details and photo path from OmcSettings.
     */
    fun loadPeopleUrl(
        peopleURL: String,
        accessToken: String,
        callback: PeopleUrlCallback
    ) {
        // An empty URL completes at once, on the caller's thread, without changing any stored
        // setting.
        if (peopleURL.isEmpty()) {
            callback.onComplete()
            return
        }
        // Stored before the fetch, so it stays set even when the owner lookup fails.
        OmcSettings.setCumulusPeopleUrl(peopleURL)
        //
        // Kick off a people server request
        //
        fetchOwner(accessToken, peopleURL, object : OwnerCallback {
            // Runs for every owner outcome. On an error code or a null owner the object list is
            // empty, so the stored photo is cleared to "" and completion still fires.
            override fun onOwnerResult(responseCode: Int, owner: OwnerDetailsResponse?) {
                var photo = ""
                val objects = owner?.objects ?: listOf()
                for (obj in objects) {
                    // Takes the pointer of the first object typed "photo". A null pointer leaves
                    // photo empty and is treated as no photo at all.
                    if (obj.type == "photo") {
                        photo = obj.pointer ?: ""
                        break
                    }
                }
                if (photo.isEmpty()) {
                    //
                    // No photo is on file
                    //
                    OmcSettings.setCumulusPhoto("")
                    callback.onComplete()
                } else {
                    //
                    // Download the photo
                    //
                    downloadPhoto(accessToken, photo, object : PhotoCallback {
                        // Completion is reported whatever the photo code. A photo that arrived
                        // with a 200 has already been written and its path stored by
                        // savePhotoAndNotify before this runs.
                        override fun onPhotoResult(responseCode: Int, photoBytes: ByteArray?) {
                            callback.onComplete()
                        }
                    })
                }
            }
        })
    }

    /**
     * Posts the request to the stored people server URL + "/" through createRetrofit, which adds
     * no auth headers. Only the explicit JSON Content-Type header travels with it. The callback
     * gets a VerifyMobileResponse holding the HTTP code, or 0 when the call fails in transport.
     */
    private fun postMobileVerification(
        request: VerifyMobileRequest,
        callback: VerifyMobileCallback
    ) {
        val apiService = createRetrofit(OmcSettings.getCumulusPeopleServerUrl() + "/")
            .create(CumulusApi::class.java)
        val headers = HashMap<String, String>()
        headers["Content-Type"] = "application/json"
        // The request object is turned into JSON text with a default Gson before the call is
        // built.
        val request_json = Gson().toJson(request)
        val call: Call<Void?> = apiService.verifyMobile(headers, request_json)

        OmcLog.debug("Verifying Mobile Number")
        call.enqueue(object : Callback<Void?> {
            override fun onResponse(call: Call<Void?>, response: Response<Void?>) {
                OmcLog.debug(
                    CumulusService::class.java,
                    "verifyMobileNumber.onResponse",
                    "ResponseCode: ${response.code()}"
                )
                callback.onVerifyResult(VerifyMobileResponse(response.code()))
            }

            override fun onFailure(call: Call<Void?>, t: Throwable) {
                OmcLog.debug(
                    CumulusService::class.java,
                    "verifyMobileNumber.onFailure",
                    "Mobile Number verification failed",
                    t
                )
                callback.onVerifyResult(VerifyMobileResponse(0))
            }
        })
    }

    /**
     * Targets the active identity URL from CumulusConfig as given, with no "/" appended, unlike
     * getCumulusApi. Registration, token refresh and user info all go through this client.
     */
    private fun createAuthenticatedApi(isInternal: Boolean): Retrofit {

        //
        // Configure the retrofit client
        //
        val url = CumulusConfig.accessor.getActiveIdentityUrl()
        return buildApi(url, isInternal)
    }

    /**
     * Core-server client carrying both Signature and Authorization headers. Storage calls pass a
     * full URL built from the same core URL, so the base matters only for relative paths.
     */
    fun getCumulusApi(): Retrofit {
        return buildApi(OmcSettings.getCumulusCoreUrl() + "/", true)
    }

    /**
     * Every request through this client gets the stored access token as Authorization, read when
     * the request is sent; internal clients also get the stored refresh-token signature as
     * Signature. Because the values are read at send time, a token stored by refreshAccessToken
     * applies to any request sent afterwards. Scalars is registered before Gson, so String bodies
     * and responses are handled as plain text and other types as JSON.
     */
    private fun buildApi(url: String, isInternal: Boolean): Retrofit {
        val httpClient = OkHttpClient.Builder()
        httpClient.addInterceptor(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
                if (isInternal) {
                    val request = chain.request().newBuilder()
                        .addHeader("Signature", OmcSettings.getCumulusRefreshTokenSignature())
                        .addHeader("Authorization", OmcSettings.getCumulusAccessToken())
                        .build()
                    return chain.proceed(request)
                } else {
                    val request = chain.request().newBuilder()
                        .addHeader("Authorization", OmcSettings.getCumulusAccessToken())
                        .build()
                    return chain.proceed(request)
                }
            }
        })
        val builder = Retrofit.Builder()
            .baseUrl(url)
        builder.client(httpClient.build())
        return builder
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(httpClient.build())
            .build()
    }

    /**
     * Sends the token request through the internal identity client. Its interceptor adds the
     * Signature value that refreshAccessToken stored just before, plus the current, possibly
     * expired, access token. The callback gets the body values and identity list on 200, "" and an
     * empty list with the code on any other answer, and code 0 on a transport failure.
     */
    private fun requestTokenRefresh(
        signature: String,
        request: TokenRequest,
        callback: TokenRefreshCallback
    ) {
        val refreshTokenLiveData = MutableLiveData<RefreshTokenResponse>()
        val loggedInRetrofit = createAuthenticatedApi(true)
        val call =
            loggedInRetrofit.create(CumulusApi::class.java)
                .refreshToken(request)

        OmcLog.debug(CumulusService::class.java, "privateRefreshToken", "Refreshing Token")
        call.enqueue(object : Callback<RefreshTokenResponse> {
            @SuppressLint("CheckResult")
            override fun onResponse(
                call: Call<RefreshTokenResponse>,
                response: Response<RefreshTokenResponse>
            ) {
                when (response.code()) {
                    200 -> {
                        OmcLog.debug(
                            CumulusService::class.java,
                            "privateRefreshToken.onResponse",
                            "Token refresh successful"
                        )
                        // A 200 with an empty body leaves the value null. Secret and token then
                        // arrive as null with code 200, and identities as an empty list.
                        refreshTokenLiveData.value = response.body()
                        val identityServers =
                            refreshTokenLiveData.value?.identities ?: ArrayList<String>()
                        callback.onTokenRefreshed(
                            refreshTokenLiveData.value?.clientSecret,
                            refreshTokenLiveData.value?.accessToken,
                            response.code(),
                            identityServers
                        )
                    }
                    401 -> {
                        OmcLog.debug(
                            CumulusService::class.java,
                            "privateRefreshToken.onResponse",
                            "Token refresh failed"
                        )
                        callback.onTokenRefreshed("", "", response.code(), ArrayList<String>())
                    }
                    else -> {
                        OmcLog.debug(
                            CumulusService::class.java,
                            "privateRefreshToken.onResponse",
                            "Token refresh failed"
                        )
                        callback.onTokenRefreshed("", "", response.code(), ArrayList<String>())
                    }
                }
            }

            override fun onFailure(call: Call<RefreshTokenResponse>, t: Throwable) {
                OmcLog.debug(
                    CumulusService::class.java,
                    "privateRefreshToken.onFailure",
                    "Token refresh failed",
                    t
                )
                callback.onTokenRefreshed("", "", 0, ArrayList<String>())
            }
        })
    }

    /**
     * Fetches image bytes from photoUrl with the given token as the raw Authorization header. The
     * URL is stored first, so it is kept even when the download fails. Results: a 200 with the
     * bytes once they are saved, a 200 with null when the body is absent, the HTTP code with null
     * for other codes, and -1 on a transport failure.
     */
    fun downloadPhoto(
        accessToken: String,
        photoUrl: String,
        callback: PhotoCallback
    ) {
        OmcSettings.setCumulusPhotoUrl(photoUrl)
        //
        // Setup the people modules for retrofitting.
        //
        val peopleModule = getInstance().createRetrofit("$photoUrl/")
        val peopleRegister: CumulusApi  = peopleModule.create(CumulusApi::class.java)

        //
        // Kick off the download
        //
        val headers = HashMap<String, String>()
        headers["Connection"] = "Keep-Alive"
        headers["Authorization"] = accessToken
        val call: Call<ResponseBody?> = peopleRegister.downloadPhoto(headers)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                when (response.code()) {
                    200 -> {
                        val body = response.body()
                        // bytes() reads the whole body into memory and consumes it.
                        val photoBytes = body?.bytes()
                        //
                        // Got the photo: store it on the main thread.
                        //
                        if (photoBytes != null) {
                            // The save and the callback run as a message on the main looper, not
                            // inside this onResponse.
                            Handler(Looper.getMainLooper()).post {
                                savePhotoAndNotify(photoBytes, callback, response)
                            }
                        } else {
                            callback.onPhotoResult(response.code(), photoBytes)
                        }
                    }
                    401 -> {
                        callback.onPhotoResult(response.code(), null)
                    }
                    else -> {
                        callback.onPhotoResult(response.code(), null)
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                callback.onPhotoResult(-1, null)
            }
        })
    }

    /**
     * Replaces the single photo file, CUMULUS_PHOTO.png in the app's files directory, so each
     * download overwrites the previous photo. The path is stored before calling back, so the
     * callback already sees the new path.
     */
    private fun savePhotoAndNotify(
        photoBytes: ByteArray,
        callback: PhotoCallback,
        response: Response<ResponseBody?>
    ) {
        var file = File(OmcSettings.getContext().filesDir.path + File.separator + "CUMULUS_PHOTO.png")
        if (file.exists()) {
            file.delete()
        }
        file.writeBytes(photoBytes)
        OmcSettings.setCumulusPhoto(file.path)
        callback.onPhotoResult(response.code(), photoBytes)
    }

    /**
     * Builds a client without an interceptor, so callers pass any headers per call; every caller
     * shown appends "/" to the base URL. The GsonConverterFactory gets a default Gson, so JSON
     * handling matches buildApi, with scalars again tried first.
     */
    fun createRetrofit(url: String): Retrofit {
        var retrofitBuilder: Retrofit.Builder
        val client: OkHttpClient.Builder = OkHttpClient.Builder()
        retrofitBuilder = Retrofit.Builder()
            .baseUrl(url)
        val gson = GsonBuilder()
            .create()
        val builder = retrofitBuilder
        builder.client(client.build())
        return builder
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(client.build())
            .build()
    }

    /**
     * Loads owner details from ownerURL. On 200 it stores them as ResultGroup badge details and
     * passes the parsed owner on. A null token is sent as an empty Authorization header. On a 401
     * it refreshes and calls itself again with the refreshed token; other codes give the code and
     * null, and a transport failure gives -1 and null.
     */
    fun fetchOwner(
        accessToken: String?,
        ownerURL: String,
        callback: OwnerCallback
    ) {
        val ownerLiveData = MutableLiveData<OwnerDetailsResponse>()

        val registerService = getInstance().createRetrofit("$ownerURL/")
        val peopleRegisterApiService =
            registerService.create(CumulusApi::class.java)

        val headers = HashMap<String, String>()
        headers["Connection"] = "Keep-Alive"
        headers["Authorization"] = accessToken ?: ""

        peopleRegisterApiService.fetchOwner(headers).enqueue(object: Callback<OwnerDetailsResponse>{
            override fun onResponse(
                call: Call<OwnerDetailsResponse>,
                response: Response<OwnerDetailsResponse>
            ) {
                when (response.code()) {
                    200 -> {
                        ownerLiveData.value = response.body()
                        var badgeName = ""
                        var groupName = ""
                        var zone = ""
                        var objects: ArrayList<Any?> = ArrayList()
                        // With a null body all three strings stay "" and the items stay empty, yet
                        // badge details are still stored. With first name "A" and last name "B",
                        // badgeName is "A,B"; with both names null it is ",".
                        if (ownerLiveData.value != null) {
                            val attributes = ownerLiveData.value?.attributes
                            val fname = attributes?.firstName ?: ""
                            val lname = attributes?.lastName ?: ""
                            badgeName = fname + "," + lname
                            // The email goes into groupName and the cell phone into zone, the
                            // slots ResultGroup takes here.
                            groupName = attributes?.email ?: ""
                            zone = attributes?.cellPhone ?: ""
                            objects = ArrayList(ownerLiveData.value?.objects ?: listOf())
                        }
                        val badgeDetails = ResultGroup(badgeName, groupName, zone)
                        badgeDetails.items = objects
                        OmcSettings.setCumulusBadgeDetails(badgeDetails)
                        callback.onOwnerResult(response.code(), ownerLiveData.value)
                    }
                    401 -> {
                        // In this case, the access token probably expired -- refresh and retry.
                        OmcLog.debug(
                            CumulusService::class.java,
                            "getOwner.onResponse",
                            "getOwner: Access Token expired. Refreshing the token."
                        )
                        refreshAccessToken(object : TokenRefreshCallback {
                            override fun onTokenRefreshed(
                                clientSecret: String?,
                                accessToken: String?,
                                responseCode: Int,
                                identityServers: List<*>?
                            ) {
                                // accessToken here is the refreshed token from this callback,
                                // shadowing the method's parameter, so the retry sends the new
                                // token. A null token becomes an empty header.
                                if (responseCode == 200) {
                                    OmcLog.debug("Access Token refreshed.")
                                    fetchOwner(accessToken, ownerURL, callback)
                                } else {
                                    // Any failed refresh reports 401, this call's code, rather
                                    // than the refresh code.
                                    callback.onOwnerResult(response.code(), null)
                                }
                            }
                        })
                    }
                    else -> {
                        callback.onOwnerResult(response.code(), null)
                    }
                }
            }

            override fun onFailure(call: Call<OwnerDetailsResponse>, t: Throwable) {
                callback.onOwnerResult(-1, null)
            }

        })
    }

    /**
     * Asks the identity server for service details through the internal client, which sends
     * Signature and Authorization headers.
     */
    fun fetchUserInfo(callback: UserInfoCallback) {
        val retrofit = createAuthenticatedApi(true)
        retrofit.create(CumulusApi::class.java)
            .fetchUserInfo().enqueue(object : Callback<ServiceDetailsResponse> {
            override fun onResponse(
                call: Call<ServiceDetailsResponse>,
                response: Response<ServiceDetailsResponse>
            ) {
                // onUserInfo gets the parsed body, or null when the answer had none (an HTTP error),
                // as after a transport failure.
                callback.onUserInfo(response.body())
            }

            override fun onFailure(call: Call<ServiceDetailsResponse>, t: Throwable) {
                callback.onUserInfo(null)
            }

        })
    }

    /**
     * Builds a token request from the stored client id, secret and hardware id. It gets a
     * signature from CumulusConfig.accessor.signData over the request's toString and the stored
     * secret. On a 200 with non-null secret and token it stores them, plus the first identity
     * server as the people URL when there is one. The callback always receives the raw outcome,
     * whether or not anything was stored.
     */
    fun refreshAccessToken(callback: TokenRefreshCallback) {
        val request = TokenRequest(
            OmcSettings.getCumulusClientId(),
            OmcSettings.getCumulusClientSecret(),
            OmcSettings.getCumulusHardwareId()
        )
        val signature =
            CumulusConfig.accessor.signData(
                request.toString(),
                OmcSettings.getCumulusClientSecret()
            )
        // Must happen before the request below: the identity client's interceptor reads this
        // stored value into the Signature header.
        OmcSettings.setCumulusRefreshTokenSignature(signature)

        OmcLog.debug("Refreshing Token")
        CumulusService().requestTokenRefresh(signature, request, object : TokenRefreshCallback {
            override fun onTokenRefreshed(
                clientSecret: String?,
                accessToken: String?,
                responseCode: Int,
                identityServers: List<*>?
            ) {
                OmcLog.debug("responseCode $responseCode")
                // Settings change only when all three conditions hold. A 200 with a null secret or
                // token still reaches callers as 200, and callers such as deleteFile then retry
                // with the old stored token.
                if (responseCode == 200 && clientSecret != null && accessToken != null) {
                    if (!identityServers.isNullOrEmpty()) {
                        // Only the first identity is kept, and it must be a String or the cast
                        // throws.
                        OmcSettings.setCumulusPeopleUrl(identityServers[0] as String)
                    }
                    OmcSettings.setCumulusClientSecret(clientSecret)
                    OmcSettings.setCumulusAccessToken(accessToken)
                }
                callback.onTokenRefreshed(
                    clientSecret,
                    accessToken,
                    responseCode,
                    identityServers
                )
            }
        })
    }

    /**
     * Registers the device through the identity client. On 200, if the response names at least one
     * identity server, it loads owner and photo from the first one with the response's own access
     * token, and reports only after that. Otherwise it reports straight away. Non-200 gives empty
     * strings with the code; a transport failure gives empty strings and 0.
     */
    fun registerDevice(
        registerDeviceRequestData: RegisterDeviceRequest,
        callback: RegisterDeviceCallback
    ) {
        val tenantsLiveData = MutableLiveData<RegisterDeviceResponse>()

        val registerDeviceRetrofit = createAuthenticatedApi(true)
        val call = registerDeviceRetrofit.create(CumulusApi::class.java).registerDevice(registerDeviceRequestData)

        OmcLog.debug("Registering Device")
        call.enqueue(object : Callback<RegisterDeviceResponse> {
            @SuppressLint("CheckResult")
            override fun onResponse(
                call: Call<RegisterDeviceResponse>,
                response: Response<RegisterDeviceResponse>
            ) {
                if (response.code() == 200) {
                    OmcLog.debug(
                        CumulusService::class.java,
                        "registerDevice.onResponse",
                        "Register Device Success. ResponseCode: ${response.code()}"
                    )
                    tenantsLiveData.value = response.body()
                    var identities = ArrayList<String>()
                    if (tenantsLiveData.value != null) {
                        // A non-null identity list is cast to ArrayList<String>; a null list is
                        // treated as empty.
                        identities = if (tenantsLiveData.value?.identities == null) {
                            ArrayList()
                        } else {
                            tenantsLiveData.value?.identities as ArrayList<String>
                        }
                    }
                    val server = if (identities.isEmpty()) "" else tenantsLiveData.value?.identities?.get(0) ?: ""
                    if (server.isNotEmpty()) {
                        //
                        // Load the owner data from the identity server before reporting the registration.
                        //
                        val token = tenantsLiveData.value?.accessToken ?: ""
                        // The token comes from this response, not from settings. onRegistered
                        // waits for loadPeopleUrl, which completes on every owner and photo
                        // outcome, so registration is still reported when the people lookups fail.
                        loadPeopleUrl(server,token, object: PeopleUrlCallback{
                            override fun onComplete() {
                                callback.onRegistered(
                                    tenantsLiveData.value?.clientId,
                                    tenantsLiveData.value?.clientSecret,
                                    tenantsLiveData.value?.accessToken,
                                    tenantsLiveData.value?.settings?.authCode,
                                    tenantsLiveData.value?.settings?.serverUrl,
                                    response.code()
                                )
                            }

                        })
                    } else {
                        callback.onRegistered(
                            tenantsLiveData.value?.clientId,
                            tenantsLiveData.value?.clientSecret,
                            tenantsLiveData.value?.accessToken,
                            tenantsLiveData.value?.settings?.authCode,
                            tenantsLiveData.value?.settings?.serverUrl,
                            response.code()
                        )
                    }
                } else {
                    OmcLog.debug(
                        CumulusService::class.java,
                        "registerDevice.onResponse",
                        "Register Device Failed. ResponseCode: ${response.code()}"
                    )
                    callback.onRegistered("", "", "", "", "", response.code())

                }
            }

            override fun onFailure(call: Call<RegisterDeviceResponse>, t: Throwable) {
                OmcLog.debug(
                    CumulusService::class.java,
                    "registerDevice.onFailure",
                    "Register Device Failed",
                    t
                )
                callback.onRegistered("", "", "", "", "", 0)
            }
        })
    }

    /**
     * Uploads data as the preferences file to core URL + "/storage/" + client id, without the file
     * name that delete and download append. For example, core C and client K give C/storage/K.
     */
    fun uploadFile(data: String, callback: UploadFileCallback) {
        val apiService = getCumulusApi().create(CumulusApi::class.java)
        val url = OmcSettings.getCumulusCoreUrl() + "/storage/" + OmcSettings.getCumulusClientId()

        OmcLog.debug("Uploading file to Cumulus")
        apiService.uploadFile(url, data).enqueue(object : Callback<Void> {
            override fun onFailure(call: Call<Void>, t: Throwable) {
                OmcLog.debug(
                    CumulusService::class.java,
                    "uploadFile.onFailure",
                    "Upload file to Cumulus failed.",
                    t
                )
                OmcSettings.markCumulusFileUploadFail()
                callback.onUploadResult(-1)
            }

            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                if (response.code() == 200) {
                    // A successful upload is marked only on 200. Other codes, transport failures
                    // and refresh failures mark it as failed.
                    OmcSettings.markCumulusFileUpload()
                    OmcLog.debug(
                        CumulusService::class.java,
                        "uploadFile.onResponse",
                        "Upload file to Cumulus is successful."
                    )
                } else if (response.code() == 401) {
                    // In this case, the access token probably expired -- refresh and retry.
                    OmcLog.debug(
                        CumulusService::class.java,
                        "uploadFile.onResponse",
                        "uploadFile: Access Token expired. Refreshing the token."
                    )
                    // The reissued upload sends the same data and does its own marking and
                    // reporting. A failed refresh marks and reports this call's code.
                    refreshAccessToken(object : TokenRefreshCallback {
                        override fun onTokenRefreshed(
                            clientSecret: String?,
                            accessToken: String?,
                            responseCode: Int,
                            identityServers: List<*>?
                        ) {
                            when (responseCode) {
                                200 -> {
                                    OmcLog.debug("Access Token refreshed.")
                                    uploadFile(data, callback)
                                }
                                401 -> {
                                    OmcSettings.markCumulusFileUploadFail()
                                    callback.onUploadResult(response.code())
                                }
                                else -> {
                                    OmcLog.debug("Failed to refresh the token.")
                                    OmcSettings.markCumulusFileUploadFail()
                                    callback.onUploadResult(response.code())
                                }
                            }
                        }
                    })
                    return
                } else {
                    OmcLog.debug(
                        CumulusService::class.java,
                        "uploadFile.onResponse",
                        "Upload file to Cumulus failed."
                    )
                    OmcSettings.markCumulusFileUploadFail()
                }
                callback.onUploadResult(response.code())
            }
        })
    }

    /**
     * Verifies through the people server. With no core URL stored, it first fetches service
     * details and stores the core, credential and people server URLs, which postMobileVerification
     * then reads. With a core URL already stored, it posts at once to the people server URL
     * already in settings.
     */
    fun verifyMobileNumber(verifyMobileRequestData: VerifyMobileRequest, callback: VerifyMobileCallback) {
        if (TextUtils.isEmpty(OmcSettings.getCumulusCoreUrl())) {
            fetchUserInfo(object : UserInfoCallback {
                override fun onUserInfo(serviceDetails: ServiceDetailsResponse?) {
                    if (serviceDetails != null) {
                        OmcSettings.setCumulusCoreUrl(serviceDetails.coreServer)
                        OmcSettings.setCumulusCredentialUrl(serviceDetails.credentialServer)
                        OmcSettings.setCumulusPeopleServerUrl(serviceDetails.peopleServer)

                        postMobileVerification(verifyMobileRequestData, callback)
                    } else {
                        // No service list: reported as a request that did not complete.
                        callback.onVerifyResult(VerifyMobileResponse(0))
                    }
                }
            })
        } else {
            postMobileVerification(verifyMobileRequestData, callback)
        }
    }

    /**
     * owner is the parsed body on 200 and null for every other code, including -1.
     */
    interface OwnerCallback {
        fun onOwnerResult(resultCode: Int, owner: OwnerDetailsResponse?)
    }

    /**
     * Carries no result; it fires once loading has ended, whatever the outcome.
     */
    interface PeopleUrlCallback {
        fun onComplete()
    }

    /**
     * photo is non-null only for a 200 whose body had bytes, and in that case only after the file
     * is saved.
     */
    interface PhotoCallback {
        fun onPhotoResult(resultCode: Int, photo: ByteArray?)
    }

    interface RegisterDeviceCallback {
        fun onRegistered(
            clientId: String?,
            clientSecret: String?,
            accessToken: String?,
            authCode: String?,
            serverUrl: String?,
            responseCode: Int
        )
    }

    /**
     * responseCode is the HTTP code, or 0 on a transport failure. Secret and token are "" for
     * non-200 codes and may be null on a 200 with no body.
     */
    interface TokenRefreshCallback {
        fun onTokenRefreshed(
            clientSecret: String?,
            accessToken: String?,
            responseCode: Int,
            identityServers: List<*>?)
    }

    interface UserInfoCallback {
        fun onUserInfo(response: ServiceDetailsResponse?)
    }

    interface UploadFileCallback {
        fun onUploadResult(resultCode: Int)
    }

    interface DeleteFileCallback {
        fun onResult(resultCode: Int)
    }

    /**
     * data is "" unless the code is 200.
     */
    interface DownloadFileCallback {
        fun onResult(data: String, resultCode: Int)
    }

    /**
     * The response carries the HTTP code, or 0 when no request completed.
     */
    interface VerifyMobileCallback {
        fun onVerifyResult(response: VerifyMobileResponse)
    }
}
