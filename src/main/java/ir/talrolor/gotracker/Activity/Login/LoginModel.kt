/*
 * Carries out the login screen's side effects: network calls through ApiClients, navigation to
 * other screens, and storing session data in Auth and shared preferences. Replies to the login
 * call go back to the presenter given by setPresenter, which must be set before a reply arrives.
 * The presenter decides when initAuth, saveLoginResponseInSharedPreference, startMainActivity and
 * subscribeNotification run.
 */
package ir.talrolor.gotracker.Activity.Login

import android.app.Activity
import android.content.Intent
import com.google.gson.Gson
import ir.talrolor.gotracker.Activity.About.AboutActivity
import ir.talrolor.gotracker.Activity.ForgetPassword.ForgetPasswordActivity
import ir.talrolor.gotracker.Activity.Main.MainActivity
import ir.talrolor.gotracker.Activity.Register.RegisterActivity
import ir.talrolor.gotracker.DataModel.LoginResponse
import ir.talrolor.gotracker.DataModel.NotificationSubscribeResponse
import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper
import okhttp3.ResponseBody

class LoginModel(private val activity: Activity) {

    private lateinit var presenter: LoginPresenter

    fun setPresenter(presenter: LoginPresenter) {
        this.presenter = presenter
    }

    fun login(phoneNumber: String, password: String) {

        // The reply is cast with as?, so a payload of another type reaches the presenter as null
        // instead of throwing, and initAuth then rejects it.
        ApiClients.login(phoneNumber, password, object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                val loginResponse = data as? LoginResponse
                presenter.onLoggedIn(loginResponse, phoneNumber, password)
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody)
            }
        })
    }

    fun subscribeNotification() {
        val responseInterface = object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                val response = data as? NotificationSubscribeResponse
                // Only a non-empty key is stored, so an empty reply leaves any earlier value under
                // notification_key_md5 as it was; errors below are dropped the same way.
                if(response != null && response.data.keyMd5.isNotEmpty() ){
                    SharedPreferenceHelper.setValue("notification_key_md5",response.data.keyMd5)
                }
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
            }
        }
        ApiClients.subscribeNotification(responseInterface)
    }


    fun startRegisterActivity() {
        val intent = Intent(activity, RegisterActivity::class.java)
        activity.startActivity(intent)
    }

    fun startForgetPasswordActivity() {
        val intent = Intent(activity, ForgetPasswordActivity::class.java)
        activity.startActivity(intent)
    }

    /**
     * Finishing the login activity removes it from the back stack, so pressing back on the main
     * screen does not return here.
     */
    fun startMainActivity() {
        val intent = Intent(activity, MainActivity::class.java)
        activity.startActivity(intent)
        activity.finish()
    }
    fun startAboutActivity() {
        val intent = Intent(activity, AboutActivity::class.java)
        activity.startActivity(intent)
    }

    /**
     * Accepts a reply only with profile data and a token longer than three characters; for example
     * token "abc" returns false and leaves Auth unchanged.
     */
    fun initAuth(loginResponse: LoginResponse?):Boolean{
        if(loginResponse != null && loginResponse.token.length>3 && loginResponse.data != null){
            Auth.token = loginResponse.token
            Auth.profile = loginResponse.data
            return true
        }else{
            return false
        }
    }

    /**
     * Reads from Auth, so it gives meaningful values only after initAuth returned true; the
     * profile is stored as Gson JSON.
     */
    fun saveLoginResponseInSharedPreference(phoneNumber: String, password: String) {
        SharedPreferenceHelper.setValue("token",Auth.token)
        SharedPreferenceHelper.setValue("profile",Gson().toJson(Auth.profile))
        SharedPreferenceHelper.setValue("phoneNumber",phoneNumber)
        SharedPreferenceHelper.setValue("password",password)
    }

    interface OnDataFromServerListener {
        fun onLoggedIn(loginResponse: LoginResponse?, phoneNumber: String, password: String)
        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?)
    }


}
