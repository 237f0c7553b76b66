package ir.talrolor.gotracker.Activity.Profile.EditProfile

import android.content.pm.PackageManager
import android.os.Handler
import ir.talrolor.gotracker.CustomView.TopAlert.AlertType
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import ir.talrolor.gotracker.Unit.StringServices
import okhttp3.ResponseBody

/**
 * The single receiver of callbacks from the view, the model and the activity.
 */
class EditProfilePresenter(
        private val view: EditProfileView,
        private val model: EditProfileModel
) : EditProfileView.OnViewActionListener,
        EditProfileModel.OnDataFromServerListener,
        EditProfileActivity.FilePickerResultListener,
        EditProfileActivity.PermissionResultListener {

    private val handler = Handler()

    /**
     * The view and model keep the presenter in lateinit fields, so this must run before any click
     * or server callback.
     */
    fun onCreate() {
        view.setPresenter(this)
        model.setPresenter(this)
    }

    fun onDestroy() {
        // A permission request still waiting for its delay belongs to this screen only.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onUpdate(name: String, phoneNumber: String) {
        // Checks run in order and show one warning at a time. A name under 3 characters fails, so
        // "Al" is rejected and "Ali" passes.
        if (name.length < 3)
            view.showMessage(R.string.invalid_fullName, AlertType.Warning)
        else if (!StringServices.isValidPhoneNumber(phoneNumber))
            view.showMessage(R.string.invalid_phoneNumber, AlertType.Warning)
        else {
            view.progressBarManager(true)
            model.updateProfile(
                    name = name,
                    mobileNumber = phoneNumber
            )
        }
    }

    override fun onChangeProfilePic() {
        if (model.checkFilePermission())
            model.startPicPikerActivity()
        else
            model.requestFilePermissions()
    }

    override fun onProfileChanged() {
        view.progressBarManager(false)
        model.startProfileActivity()
    }

    override fun onProfilePicChanged(base64Pic: String) {
        view.progressBarManager(false)
        model.updateProfileObjPic(base64Pic)
        view.reloadProfilePic()
    }

    override fun onProfilePicData(base64Pic: String) {
        view.progressBarManager(true)
        model.updateProfilePic(base64Pic)
    }

    override fun onFilePermissionChanged(grantResults: IntArray) {
        // warn when the result is empty or either file permission was not granted
        if (grantResults.size == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED ||
                grantResults[1] != PackageManager.PERMISSION_GRANTED)
            view.showMessage(R.string.file_permission, AlertType.Warning)
        // The permission is checked again rather than trusted from grantResults. If it is still
        // missing, it is requested again after 3500 ms, and each further denial schedules another
        // request, until the user denies for good and the system would show no dialog.
        if (model.checkFilePermission())
            model.startPicPikerActivity()
        else if (model.shouldShowFilePermissionRationale())
            handler.postDelayed({
                model.requestFilePermissions()
            }, 3500)
    }

    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?) {
        view.progressBarManager(false)
        // -1 is treated as a connection failure. Any other code shows the message from
        // RetrofitErrorHandler.
        if (errorCode == -1)
            view.showMessage(R.string.internet_err, AlertType.Error)
        else
            view.showMessage(RetrofitErrorHandler(errorCode, errorBody).message, AlertType.Error)
    }

}
