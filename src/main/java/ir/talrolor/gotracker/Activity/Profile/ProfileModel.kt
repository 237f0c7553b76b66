/*
 * Carries out the profile screen's side effects for the presenter: sending the password-change
 * request, storing the new password, and moving to other screens. Results of the request go back
 * through the presenter given to setPresenter. setPresenter must be called before changePassword,
 * or the lateinit access throws.
 */
package ir.talrolor.gotracker.Activity.Profile

import android.app.Activity
import android.content.Intent
import ir.talrolor.gotracker.Activity.Main.MainActivity
import ir.talrolor.gotracker.Activity.Profile.EditProfile.EditProfileActivity
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper
import okhttp3.ResponseBody

class ProfileModel(private val activity: Activity) {

    private lateinit var presenter: ProfilePresenter

    fun setPresenter(presenter: ProfilePresenter) {
        this.presenter = presenter
    }

    /**
     * The listener captures newPassword so the success callback can pass it on to be stored.
     * Failures pass on the raw code and body.
     */
    fun changePassword(currentPassword: String, newPassword: String) {
        val listener = object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                presenter.onPasswordChanged(newPassword)

            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody)
            }
        }

        ApiClients.changePassword(currentPassword, newPassword, listener)
    }

    fun saveNewPasswordInSharedPreference(password: String) {
        SharedPreferenceHelper.setValue("password", password)
    }

    /**
     * Finishing after starting removes this screen from the back stack.
     */
    fun startEditProfileActivity() {
        val intent = Intent(activity, EditProfileActivity::class.java)
        activity.startActivity(intent)
        activity.finish()
    }

    fun startMainActivity() {
        val intent = Intent(activity, MainActivity::class.java)
        activity.startActivity(intent)
        activity.finish()
    }

    fun finishActivity() {
        activity.finish()
    }


    interface OnDataFromServerListener {
        fun onPasswordChanged(newPassword: String)
        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?)
    }
}
