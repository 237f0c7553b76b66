/*
 * Receives profile-screen actions from the view and request results from the model, and decides
 * what each side does next. A password change runs in order: input check, dialog closed and
 * progress shown, request sent. It ends with either a success alert and the new password stored,
 * or an error alert. The progress is hidden in both outcomes.
 */
package ir.talrolor.gotracker.Activity.Profile

import android.app.Dialog
import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import okhttp3.ResponseBody

class ProfilePresenter(private val view: ProfileView, private val model: ProfileModel) : ProfileView.OnViewActionListener,
    ProfileModel.OnDataFromServerListener {

    fun onCreate() {
        view.setPresenter(this)
        model.setPresenter(this)
    }

    override fun onUpdateProfile() {
        model.startEditProfileActivity()
    }

    override fun onChangePassword(
        dialog: Dialog,
        currentPassword: String,
        newPassword: String,
        newPasswordRepeat: String
    ) {
        // Each field must be longer than 3 characters, so "abcd" passes and "abc" does not. When
        // any check fails, the dialog stays open for correction.
        if (currentPassword.length > 3 && newPassword.length > 3 && newPasswordRepeat.length > 3) {

            if (newPassword == newPasswordRepeat) {
                dialog.cancel()
                view.progressBarManager(true)
                model.changePassword(currentPassword, newPassword)
            } else {
                view.showToastMessage(R.string.invalid_repeatPassword)
            }
        } else {
            view.showToastMessage(R.string.invalid_repeatPassword)
        }
    }


    override fun onPasswordChanged(newPassword: String) {
        view.progressBarManager(false)
        view.showMessage(R.string.edit_password_done, TopAlert.AlertType.Success)
        model.saveNewPasswordInSharedPreference(newPassword)
    }

    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?) {
        view.progressBarManager(false)
        // A code of -1 is shown as a connection error. For any other code, RetrofitErrorHandler
        // builds the message from the code and body.
        if (errorCode == -1) {
            view.showMessage(R.string.internet_err, TopAlert.AlertType.Error)
        } else {
            view.showMessage(RetrofitErrorHandler(errorCode, errorBody).message, TopAlert.AlertType.Error)

        }
    }

    fun onDestroy() {

    }
}
