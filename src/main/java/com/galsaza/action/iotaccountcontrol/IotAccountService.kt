/*
 * Sends the IoT cloud account and device requests. Each method builds an upload object, turns it
 * into JSON with the shared Gson and posts it asynchronously to the configured host plus a fixed
 * path, handing the caller's ResultCallback to the HTTP client. Host, client ID and public key
 * live in the companion and are filled by setIOTConfig, which getInstance runs once with nulls so
 * request methods find a non-null host. Most account calls send only content type and client ID
 * headers. Logout and device registration go through sendWithToken, which attaches the stored
 * access token, or first refreshes it via RefreshCallback and then replays the request.
 */
package com.galsaza.action.iotaccountcontrol

import android.text.TextUtils
import com.google.gson.Gson
import com.galsaza.action.log.AppLogger
import com.galsaza.utils.StringUtils2
import com.galsaza.utils.http.HttpResult
import com.galsaza.utils.http.HttpClient as ParseUtlis
import com.galsaza.utils.http.HttpClient.ResultCallback
import com.galsaza.utils.http.PlainHttpClient
import com.galsaza.view.iotaccountcontrol.model.callback.GetPDADeviceInfoCallBack
import com.galsaza.view.iotaccountcontrol.model.callback.LoginCallBack
import com.galsaza.view.iotaccountcontrol.model.upload.AddDeviceUpload
import com.galsaza.view.iotaccountcontrol.model.upload.ForgetPasswordUpload
import com.galsaza.view.iotaccountcontrol.model.upload.ForgetPasswordVerificationUpload
import com.galsaza.view.iotaccountcontrol.model.upload.LookUpMemberEmailUpload
import com.galsaza.view.iotaccountcontrol.model.upload.LookUpMemberUsernameUpload
import com.galsaza.view.iotaccountcontrol.model.upload.RefreshTokenUpload
import com.galsaza.view.iotaccountcontrol.model.upload.ResendConfirmCodeUpload
import com.galsaza.view.iotaccountcontrol.model.upload.SignInUpload
import com.galsaza.view.iotaccountcontrol.model.upload.SignUpUpload
import com.galsaza.view.iotaccountcontrol.model.upload.VerificationUpload
import com.galsaza.view.iotaccountcontrol.registration.IotResponseParser
import com.galsaza.view.iotaccountcontrol.registration.PasswordEncryptor
import config.AppConfig

class IotAccountService private constructor() {

    /**
     * The constructor fills the companion's Gson, so mGson is only initialized after getInstance
     * has created the instance.
     */
    init {
        mGson = Gson()
    }

    companion object {
        // need configuration when be constructed by singleton
        private var instance: IotAccountService? = null
        private lateinit var mGson: Gson

        // configurations for IOT service
        private var clientId: String? = null
        private var publicKey: String? = null
        /**
         * These stay null until setIOTConfig runs, and every request method dereferences
         * currentHost with !!.
         */
        private var currentHost: String? = null

        /**
         * Used to encrypt passwords whenever setIOTConfig receives no key of its own.
         */
        private var defaultPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCIwLMNbnyNCcQwn3RSxXL4Q4MRGVpscTG3qhzeV+6ni2ys7U0LhCDrn/oF0AyiY5PAWjIFVGvhnCSt+LjUQMsjyngd1/dnNHjIm3cH6rjLtJ9rkqcMGzwZqvzsIecPIoG0ignp17x2g7Y1iuzk8SztLXcHwl00Op3ZEbC8aTkuUQIDAQAB"
        private var testHost = "https://cloudtest.iot.example"
        private var prodHost = "https://cloud.iot.example"
        private var signUpPath = "/security/signup"
        private var loginPath = "/security/login"
        private var confirmPath = "/security/confirm"
        private var forgetPasswordPath = "/security/forgetPassword"
        private var confirmForgotPasswordPath = "/security/confirmForgotPassword"
        private var resendConfirmCodePath = "/security/resendConfirmCode"
        private var refreshTokenPath = "/security/refreshToken"
        private var logoutPath = "/security/logout"
        private var registerDevicePath = "/device/register"
        private const val deviceUpdatePath = "/device/update"
        private const val deviceListPath = "/device/list"
        private const val deviceDeletePath = "/device/delete"
        private const val deviceListEndpointPath = "/device/listEndpoint"
        private const val messageLogAddPath = "/message/log/add"
        private var lookupMemberPath = "/security/lookupMember"
        private const val oauthLoginPath = "/security/oauth/login"
        private const val oauthVerifiedCodePath = "/security/oauth/verifiedCode"
        private const val memberVerifiedCodePath = "/member/getVerifiedCode"
        private const val projectDeviceListPath = "/device/projectDeviceList"
        private const val alexaSavePath = "/device/alexa/save"
        private const val skillRetrieveNoTokenPath = "/skill/auth/retrieveNoToken"
        private const val skillEnableNoTokenPath = "/skill/auth/enableNoToken"
        private var testClientId = "YOUR_TEST_CLIENT_ID"
        private var prodClientId = "YOUR_PROD_CLIENT_ID"
        private const val extraClientId = "YOUR_EXTRA_CLIENT_ID"

        /**
         * The method lock and the inner synchronized block both serialize creation. The first call
         * also applies the default client ID, host and key, and a later setIOTConfig call can
         * override them on the shared instance.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): IotAccountService {
            if (instance == null) {
                synchronized(IotAccountService::class.java) {
                    if (instance == null) {
                        instance = IotAccountService()
                        instance!!.setIOTConfig(null, null, null)
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * Null or empty arguments fall back to defaults chosen by AppConfig.isReleaseServer:
     * prodClientId and prodHost in release, testClientId and testHost otherwise. The results are
     * written to companion fields, so one call changes every later request from any caller.
     */
    fun setIOTConfig(newClientId: String?, newCurrentHost: String?, newPublicKey: String?) {
        // init the client ID
        if (StringUtils2.isEmpty(newClientId)) {
            var configuredClientId = "iotclientid_unconfiged"
            if (!TextUtils.equals(configuredClientId, "iotclientid_unconfiged")) {
                clientId = configuredClientId
            } else {
                if (AppConfig.isReleaseServer) {
                    clientId = prodClientId
                } else {
                    clientId = testClientId
                }
            }
        } else {
            clientId = newClientId
        }

        // init the server host URL
        var configuredServerHost = "iotserver_unconfiged"
        if (!TextUtils.equals(configuredServerHost, "iotserver_unconfiged")) {
            currentHost = configuredServerHost
        } else {
            if (StringUtils2.isEmpty(newCurrentHost)) {
                if (AppConfig.isReleaseServer) {
                    currentHost = prodHost
                } else {
                    currentHost = testHost
                }
            } else {
                currentHost = newCurrentHost
            }
        }

        // init public key
        if (StringUtils2.isEmpty(newPublicKey)) {
            publicKey = defaultPublicKey
        } else {
            publicKey = newPublicKey
        }

        AppLogger.info(
            "IOT_SERVICE",
            "setIOTConfig  currentHost:" + currentHost + " currentClientID:" + clientId
        )

    }

    /**
     * Posts the username to the lookup path with no Authorization header; the result reaches the
     * caller only through the callback.
     */
    fun lookUpByUsername(username: String, callback: ResultCallback<*>) {
        val url = currentHost!! + lookupMemberPath
        val form = LookUpMemberUsernameUpload()
        form.username = username
        val json = mGson.toJson(form)
        val headers = buildHeaders(false)
        PlainHttpClient.getInstance().postStringBodyAsync(url, callback, headers, json)
    }

    /**
     * Uses the same lookup path as lookUpByUsername; only the form class and its email field
     * differ.
     */
    fun lookUpByEmail(email: String, callback: ResultCallback<*>) {
        val url = currentHost!! + lookupMemberPath
        val form = LookUpMemberEmailUpload()
        form.email = email
        val json = mGson.toJson(form)
        val headers = buildHeaders(false)
        PlainHttpClient.getInstance().postStringBodyAsync(url, callback, headers, json)
    }

    /**
     * The password is encrypted with the configured public key before it goes into the form. The
     * AppConfig flags can swap the fields: useEmailAsUsername sends the email as username, and
     * useUsernameAsEmail sends the username as email. With both set, the two values trade places.
     */
    fun signUp(username: String, password: String, email: String, callback: ResultCallback<*>) {
        val url = currentHost!! + signUpPath
        var encryptPass = ""
        try {
            encryptPass = PasswordEncryptor.encrypt(publicKey, password)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val form = SignUpUpload()
        form.username = if (AppConfig.useEmailAsUsername) email else username
        form!!.password = encryptPass
        form.email = if (AppConfig.useUsernameAsEmail) username else email
        val json = mGson.toJson(form)
        AppLogger.info("IOT_SERVICE", "iotSignUpAccount request")
        val headers = buildHeaders(false)
        PlainHttpClient.getInstance().postStringBodyAsync(url, callback, headers, json)
    }

    /**
     * The value is sent as username whether it holds a username or an email, and the password is
     * encrypted with publicKey as in signUp.
     */
    fun signIn(usernameOrEmail: String, password: String, callback: ResultCallback<*>) {
        val url = currentHost!! + loginPath
        var encryptPass = ""
        try {
            encryptPass = PasswordEncryptor.encrypt(publicKey, password)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        AppLogger.info("IOT_SERVICE", "iotSignInAccount currentHost:"+currentHost+" currentClientID:"+clientId)

        val form = SignInUpload()
        form.username = usernameOrEmail
        form.password = encryptPass
        val json = mGson.toJson(form)
        val headers = buildHeaders(false)
        PlainHttpClient.getInstance().postStringBodyAsync(url, callback, headers, json)
    }

    /**
     * Confirms a sign-up with the code the server issued; resendConfirmCode asks for a new one for
     * the same username.
     */
    fun verifyCode(username: String, code: String, callback: ResultCallback<*>) {
        val url = currentHost!! + confirmPath
        val form = VerificationUpload()
        form.username = username
        form.code = code
        val json = mGson.toJson(form)
        val headers = buildHeaders(false)
        PlainHttpClient.getInstance().postStringBodyAsync(url, callback, headers, json)
    }

    /**
     * Starts a password reset; confirmForgotPassword then sends the received code together with
     * the new password.
     */
    fun forgetPassword(username: String, callback: ResultCallback<*>) {
        val url = currentHost!! + forgetPasswordPath
        val form = ForgetPasswordUpload()
        form.username = username
        val json = mGson.toJson(form)
        val headers = buildHeaders(false)
        PlainHttpClient.getInstance().postStringBodyAsync(url, callback, headers, json)
    }

    /**
     * The new password is encrypted with publicKey before it is placed in the form.
     */
    fun confirmForgotPassword(
        username: String,
        newPassword: String,
        code: String,
        callback: ResultCallback<*>
    ) {
        val url = currentHost!! + confirmForgotPasswordPath
        var encryptPass = ""
        try {
            encryptPass = PasswordEncryptor.encrypt(publicKey, newPassword)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val form = ForgetPasswordVerificationUpload()
        form.code = code
        form!!.newPassword = encryptPass!!
        form!!.username = username
        val json = mGson.toJson(form)
        val headers = buildHeaders(false)
        PlainHttpClient.getInstance().postStringBodyAsync(url, callback, headers, json)
    }

    /**
     * Unlike the other calls, the callback may be null, and it is passed on to the HTTP client as
     * is.
     */
    fun resendConfirmCode(username: String, callback: ResultCallback<*>?) {
        val url = currentHost!! + resendConfirmCodePath
        val form = ResendConfirmCodeUpload()
        form.username = username
        val json = mGson.toJson(form)
        val headers = buildHeaders(false)
        PlainHttpClient.getInstance().postStringBodyAsync(url, callback, headers, json)
    }

    /**
     * Sent without Authorization, because sendWithToken also uses this call to obtain a new access
     * token; in that path the callback is a RefreshCallback.
     */
    fun refreshToken(username: String, refreshToken: String, callback: ResultCallback<*>) {
        val url = currentHost!! + refreshTokenPath
        val form =RefreshTokenUpload()
        form.refreshToken = refreshToken
        form.username = username
        val json = mGson.toJson(form)
        val headers = buildHeaders(false)
        PlainHttpClient.getInstance().postStringBodyAsync(url, callback, headers, json)
    }

    /**
     * Sends an empty body through sendWithToken, so it needs a stored token younger than 60
     * minutes or a working refresh token.
     */
    fun logout(callback: ResultCallback<*>) {
        val url = currentHost!! + logoutPath
        val form = ""
        sendWithToken(url, form, callback)
    }

    /**
     * Serializes the device identity, the endpoint info and the optional child devices (null is
     * passed into the form as is), then sends them with the access token.
     */
    fun registerDevice(
        deviceName: String,
        deviceGroupName: String,
        deviceUid: String,
        activationCode: String,
        macAddress: String,
        deviceTypeId: String,
        deviceVersion: String,
        deviceEndpoint: GetPDADeviceInfoCallBack,
        childDevices: List<AddDeviceUpload.ChildDevicesBean>?,
        callback: ResultCallback<*>
    ) {
        val url = currentHost!! + registerDevicePath

        val form = AddDeviceUpload()
        form.activationCode = activationCode
        form!!.childDevices = childDevices
        form.deviceEndpoint = deviceEndpoint
        form.deviceGroupName = deviceGroupName!!
        form.deviceName = deviceName!!
        form.deviceTypeId = deviceTypeId
        form.macAddress = macAddress
        form.deviceUid = deviceUid!!
        form.deviceVersion = deviceVersion!!
        val json = mGson.toJson(form)
        sendWithToken(url, json, callback)
    }

    /**
     * Headers are the content type, the client ID and, when available, Authorization carrying the
     * raw token. For example, a token saved 3,599,999 ms ago gives 3599 s and then 59 min, so it
     * is reused; at 3,600,000 ms the result is 60 and a refresh runs. A save time of 0 from an
     * empty store always counts as expired.
     */
    private fun sendWithToken(url: String, json: String, callback: ResultCallback<*>?) {
        val exixtHeader = ArrayList<ParseUtlis.NameValue>()
        exixtHeader.add(ParseUtlis.NameValue("Content-Type", "application/json"))
        exixtHeader.add(ParseUtlis.NameValue("clientId", clientId))
        val now = System.currentTimeMillis()
        val last = IOTLocalPreference.getSaveTime()
        // the saved access token is reused for at most 60 minutes after it was stored
        val isExpired = (now - last)/1000/60 >= 60
        if (!isExpired) {
            val accessToken = IOTLocalPreference.getAccessToken()
            // An empty stored token also takes the refresh path, even within the 60 minutes.
            if (accessToken.length > 0) {
                exixtHeader.add(ParseUtlis.NameValue("Authorization", accessToken))
                PlainHttpClient.getInstance().postStringBodyAsync(url, callback, exixtHeader, json)
                return
            }
        }
        // otherwise refresh the access token first; the request is sent from the refresh callback
        this.refreshToken(IOTLocalPreference.getUsername(),IOTLocalPreference.getRefreshToken(), RefreshCallback(exixtHeader, url, callback, json))
    }

    /**
     * The original caller's callback only gets a result if the refresh succeeds with code "0" and
     * a non-empty token. Every other outcome reports a failure to it.
     */
    class RefreshCallback(
        private val list: ArrayList<ParseUtlis.NameValue>,
        private val url: String,
        private val callback: ResultCallback<*>?,
        private val body: String
    ):
        ResultCallback<Any>() {

        /**
         * A null tag returns at once, and nothing is passed to the wrapped callback.
         */
        override fun onSuccess(tag: Any?) {
            if (tag == null) {
                return
            }
            val h = tag as HttpResult
            AppLogger.info("IOT_SERVICE", "iotRefreshToken onSuccess")
            // The refresh response is parsed with the sign-in model, LoginCallBack, to read code
            // and result.accessToken.
            val result = IotResponseParser.parse(h.message, LoginCallBack::class.java)

            if (result == null || StringUtils2.isEmpty(result.code)) {
                callback?.onFailure(Exception("iotRefreshToken failed"))
                return
            }
            // Only code "0" counts as success, and a non-empty code that differs reports a
            // failure.
            if (result.code == "0") {
                val result = (result as LoginCallBack).result
                val accessToken = result.accessToken
                // The token is stored before its length is checked, so an empty token overwrites
                // the stored one. A token that differs from the previous one also resets the save
                // time, which restarts the 60-minute window.
                IOTLocalPreference.saveAccessToken(accessToken)
                if (accessToken.length > 0) {
                    // Replays the original url and body with the caller's callback, so the caller
                    // gets the result of the real request rather than of the refresh.
                    list!!.add(ParseUtlis.NameValue("Authorization", accessToken))
                    PlainHttpClient.getInstance().postStringBodyAsync(url, callback, list, body)
                    return
                }
            }
            callback?.onFailure(Exception("iotRefreshToken failed"))
        }

        /**
         * A failed refresh is logged and passed on to the wrapped callback.
         */
        override fun onFailure(e: Exception?) {
            AppLogger.error("IOT_SERVICE", "iotRefreshToken onFailure: ${e?.message}")
            callback?.onFailure(e)

        }
    }

    /**
     * With false, which every call in this class passes, the list holds only the content type and
     * the client ID. With true, Authorization is added only if the stored token is non-empty, and
     * that token is read from preferences twice.
     */
    private fun buildHeaders(isWithAssessToken: Boolean): MutableList<ParseUtlis.NameValue> {
        val list = ArrayList<ParseUtlis.NameValue>()
        list.add(ParseUtlis.NameValue("Content-Type", "application/json"))
        list.add(ParseUtlis.NameValue("clientId", clientId))
        if (isWithAssessToken && !StringUtils2.isEmpty(IOTLocalPreference.getAccessToken())) {
            list.add(ParseUtlis.NameValue("Authorization", IOTLocalPreference.getAccessToken()))
        }
        return list
    }
}
