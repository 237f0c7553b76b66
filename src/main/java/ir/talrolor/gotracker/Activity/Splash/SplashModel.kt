/*
 * Makes the splash screen's network calls, reads the saved session and opens whichever screen
 * comes next. Each web call builds an anonymous ResponseInterface that casts the result to its
 * expected type and hands it to the presenter stored by setPresenter, so setPresenter must run
 * before init, getProfile or login. Session data lives in SharedPreferenceHelper under keys such
 * as token, profile and pin. initAuth fills the in-memory Auth object, which the save methods then
 * write to storage. Most of the navigation methods finish this activity after starting the next
 * one.
 */
package ir.talrolor.gotracker.Activity.Splash

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.google.gson.Gson

import ir.talrolor.gotracker.Activity.FingerPrint.FingerPrintActivity
import ir.talrolor.gotracker.Activity.Login.LoginActivity
import ir.talrolor.gotracker.Activity.Main.MainActivity
import ir.talrolor.gotracker.Activity.Tracers.offlinesetting.OfflineTracerSettingsActivity
import ir.talrolor.gotracker.DataModel.InitResponse
import ir.talrolor.gotracker.DataModel.LoginModel
import ir.talrolor.gotracker.DataModel.LoginResponse
import ir.talrolor.gotracker.DataModel.ProfileResponse
import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper

import okhttp3.ResponseBody

class SplashModel(private val activity: Activity) {

    // variables
    private lateinit var presenter: SplashPresenter


    // methods
    /* initialize presenter */
    fun setPresenter(presenter: SplashPresenter) {
        this.presenter = presenter
    }

    /* start init web service */
    fun init() {
        val responseInterface = object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                // as? gives null when data is missing or of another type, so onInit must handle a
                // null response.
                val initResponse = data as? InitResponse

                presenter.onInit(initResponse)
            }

            // Every init failure calls onCodesClick first and then reports the error, in that
            // order, whatever the errorCode.
            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                /* handle codes click */
                presenter.onCodesClick()

                /* notify presenter */
                presenter.onErrorFromApi(errorCode, errorBody)
            }
        }
        ApiClients.init(responseInterface)
    }

    /* start profile's web service */
    fun getProfile() {
        val responseInterface = object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                val getProfileResponse = data as? ProfileResponse

                /* notify presenter */
                presenter.onGetProfile(getProfileResponse)
            }

            // Passes true so the presenter can tell a profile failure from init or login failures,
            // which leave the flag at its false default.
            override fun onError(errorCode: Int, errorBody: ResponseBody?) {

                /* notify presenter */
                presenter.onErrorFromApi(errorCode, errorBody, true)
            }
        }
        ApiClients.getProfile(responseInterface)
    }

    /* start login's web service */
    fun login(phoneNumber: String, password: String) {
        val responseInterface = object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                val loginResponse = data as? LoginResponse

                /* notify presenter */
                presenter.onLoggedIn(loginResponse)
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {

                /* notify presenter */
                presenter.onErrorFromApi(errorCode, errorBody)
            }
        }
        ApiClients.login(phoneNumber, password, responseInterface)
    }

    /* start web service to unsubscribe this device from notifications */
    private fun unsubscribeNotification(notificationKeyMd5: String) {
        // Both callbacks are empty, so logout never learns whether the unsubscribe request worked.
        val responseInterface = object : ResponseInterface {
            override fun onSuccess(data: Any?) {

            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {

            }
        }
        ApiClients.unsubscribeNotification(notificationKeyMd5, responseInterface)
    }

    /* authenticate current user to use each web service */
    fun initAuth(loginResponse: LoginResponse?): Boolean {
        // Accepts the response only when the token is longer than three characters and data is
        // present. For example, a token "abc" returns false and leaves Auth unchanged. The safe
        // call makes a null response fail the first check.
        if (loginResponse?.token != null && loginResponse.token.length > 3 && loginResponse.data != null) {
            Auth.token = loginResponse.token
            Auth.profile = loginResponse.data
            return true
        }
        return false
    }

    /* get current user's access token from shared preferences */
    val accessTokenFromSharedPreferences: String get() {
        return SharedPreferenceHelper.getString("token")
    }

    /* get current user's profile information from shared preferences */
    val profileFromSharedPreferences: LoginModel? get() {
        val jsonAccountModel = SharedPreferenceHelper.getString("profile")
        // Gson.fromJson returns null for null or empty JSON, which is why the result is nullable.
        return Gson().fromJson(jsonAccountModel, LoginModel::class.java)
    }

    /* get current user's pin from shared preferences */
    val pinFromSharedPreferences: String get() {
        // "-1" means no pin is set; SettingsPresenter stores the same value when the fingerprint
        // switch is turned off.
        return SharedPreferenceHelper.getString("pin", "-1")
    }

    /* get user's subscribe id to the notification server */
    private fun getNotificationKeyMd5FromSharedPreferences(): String {
        return SharedPreferenceHelper.getString("notification_key_md5", "")
    }

    /* get current user's phone number from shared preferences */
    val phoneNumberFromSharedPreferences: String get() {
        return SharedPreferenceHelper.getString("phoneNumber", "")
    }

    /* get current user's password from shared preferences */
    val passwordFromSharedPreferences: String get() {
        return SharedPreferenceHelper.getString("password", "")
    }

    /* save profile in the shared preferences */
    fun saveProfileInSharedPreference() {
        // Serializes whatever Auth.profile holds right now, so call it after Auth has been filled.
        SharedPreferenceHelper.setValue("profile", Gson().toJson(Auth.profile))
    }

    /* save current user in the shared preferences */
    fun saveLoginResponseInSharedPreference() {
        // Writes the token and profile as a pair from Auth. Call it after initAuth returns true,
        // because it stores whatever Auth currently holds.
        SharedPreferenceHelper.setValue("token", Auth.token)
        SharedPreferenceHelper.setValue("profile", Gson().toJson(Auth.profile))
    }

    /* start link intent */
    fun startUpdateLinkIntent(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        // ACTION_VIEW hands the parsed URL to whichever app handles it, and the splash then
        // finishes.
        intent.data = Uri.parse(url)
        activity.startActivity(intent)
        activity.finish()
    }

    /* start finger print activity */
    fun startFingerPrinterActivity(pin: String) {
        val intent = Intent(activity, FingerPrintActivity::class.java)
        // The pin is passed under the extra key "pin".
        intent.putExtra("pin", pin)
        activity.startActivity(intent)
        activity.finish()
    }

    /* start main activity */
    fun startMainActivity() {
        val intent = Intent(activity, MainActivity::class.java)
        activity.startActivity(intent)
        activity.finish()
    }

    /* start login activity */
    fun startLoginActivity() {
        val intent = Intent(activity, LoginActivity::class.java)
        activity.startActivity(intent)
        activity.finish()
    }

    /* start codes activity */
    fun startCodesActivity() {
        // Unlike the other navigation methods, this one does not finish the splash, so the splash
        // stays on the back stack under the opened screen.
        val intent = Intent(activity, OfflineTracerSettingsActivity::class.java)
        activity.startActivity(intent)
    }

    /* log out and start login activity */
    fun logout() {
        /* unsubscribe the device from notifications */
        if (getNotificationKeyMd5FromSharedPreferences().isNotEmpty())
            // The key is read here because clearSharedPreferences below would wipe it.
            unsubscribeNotification(getNotificationKeyMd5FromSharedPreferences())

        val intent = Intent(activity, LoginActivity::class.java)
        // CLEAR_TASK together with NEW_TASK clears every activity in the current task, this one
        // included, before LoginActivity starts. That is why no finish call follows.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Clearing comes after the key is read but before login starts, so the login screen opens
        // with no saved token, profile or pin.
        SharedPreferenceHelper.clearSharedPreferences()

        activity.startActivity(intent)
    }

    /* finish this activity */
    fun finishActivity() {
        activity.finish()
    }

    /**
     * Declares the four callbacks that match the presenter calls made above. isGetProfileCalled
     * defaults to false, so only the getProfile error path has to pass it.
     */
    interface OnDataFromServerListener {
        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?, isGetProfileCalled: Boolean = false)

        fun onGetProfile(profileResponse: ProfileResponse?)

        fun onInit(initResponse: InitResponse?)

        fun onLoggedIn(loginResponse: LoginResponse?)
    }
}
