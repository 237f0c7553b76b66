/*
 * Carries out the registration screen's side effects: network calls through ApiClients, writes to
 * shared preferences, and navigation. Results of register come back through anonymous
 * ResponseInterface callbacks and go to the presenter, so setPresenter must run before register.
 * initAuth fills Auth, and saveLoginResponseInSharedPreference reads Auth afterwards, so that
 * order is required.
 */
package ir.talrolor.gotracker.Activity.Register

import android.app.Activity
import android.content.Intent
import com.google.gson.Gson
import ir.talrolor.gotracker.Activity.Main.MainActivity
import ir.talrolor.gotracker.DataModel.LoginResponse
import ir.talrolor.gotracker.DataModel.NotificationSubscribeResponse
import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper
import okhttp3.ResponseBody

class RegisterModel(private val activity: Activity)
{
    /**
     * This is lateinit, so a callback that fires before setPresenter throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: RegisterPresenter

    interface OnDataFromServerListener
    {
        fun onRegistered(loginResponse: LoginResponse?, phoneNumber: String, password: String)
        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?)
    }

    fun setPresenter(presenter: RegisterPresenter)
    {
        this.presenter = presenter
    }

    fun startMainActivity()
    {
        // Calling finish removes this screen, so Back from MainActivity does not return to
        // registration.
        val intent = Intent(activity, MainActivity::class.java)
        activity.startActivity(intent)
        activity.finish()
    }

    fun register(phoneNumber: String, password: String, name: String, meliCode: String)
    {
        ApiClients.register(
            phoneNumber,
            password,
            name,
            meliCode,
            object : ResponseInterface
            {
                override fun onSuccess(data: Any?)
                {
                    // A payload of any other type becomes null, and initAuth then rejects it.
                    val loginResponse = data as? LoginResponse
                    presenter.onRegistered(loginResponse, phoneNumber, password)
                }

                override fun onError(errorCode: Int, errorBody: ResponseBody?)
                {
                    presenter.onErrorFromApi(errorCode, errorBody)
                }
            })
    }

    fun subscribeNotification()
    {
        ApiClients.subscribeNotification(object : ResponseInterface
        {
            override fun onSuccess(data: Any?)
            {
                val notificationSubscribeResponse = data as? NotificationSubscribeResponse
                // The key is stored only when it is non-empty, so a failed call or an empty key
                // leaves any earlier stored value unchanged.
                if (notificationSubscribeResponse != null && notificationSubscribeResponse.data.keyMd5.isNotEmpty())
                {
                    SharedPreferenceHelper.setValue(
                        "notification_key_md5",
                        notificationSubscribeResponse.data.keyMd5
                    )
                }
            }

            // Subscription errors are dropped, and the user is not told.
            override fun onError(errorCode: Int, errorBody: ResponseBody?)
            {
            }
        })
    }

    fun initAuth(loginResponse: LoginResponse?): Boolean
    {
        // This rejects a missing response, a token of three characters or fewer, or missing
        // profile data. For example, token "abcd" with data passes. Auth is changed only when the
        // check passes.
        if (loginResponse == null || loginResponse.token.length <= 3 || loginResponse.data == null)
            return false
        else
            Auth.token = loginResponse.token
        Auth.profile = loginResponse.data
        return true
    }

    /**
     * This reads from Auth, so it only makes sense after initAuth has returned true. The profile
     * is saved as Gson JSON.
     */
    fun saveLoginResponseInSharedPreference(phoneNumber: String, password: String)
    {
        SharedPreferenceHelper.setValue("token", Auth.token)
        SharedPreferenceHelper.setValue("profile", Gson().toJson(Auth.profile))
        SharedPreferenceHelper.setValue("phoneNumber", phoneNumber)
        SharedPreferenceHelper.setValue("password", password)
    }

    fun finishActivity()
    {
        activity.finish()
    }
}
