/*
 * Does the platform and server work for the edit-profile presenter. It sends name, phone and
 * picture updates through ApiClients, keeps the cached Auth.profile and its stored JSON copy in
 * step, checks and requests storage permissions, and opens the cropper or the profile screen.
 * Server replies come back through ResponseInterface objects that forward to the presenter, so
 * setPresenter must be called before any reply arrives, because presenter is lateinit.
 */
package ir.talrolor.gotracker.Activity.Profile.EditProfile

import android.Manifest
import android.app.Activity
import android.content.Intent
import androidx.core.app.ActivityCompat
import com.google.gson.Gson
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import ir.talrolor.gotracker.Activity.Profile.ProfileActivity
import ir.talrolor.gotracker.DataModel.ProfileModel
import ir.talrolor.gotracker.DataModel.ProfileResponse
import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import ir.talrolor.gotracker.Unit.PermissionService
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper
import okhttp3.ResponseBody

class EditProfileModel(private val activity: Activity) {

    private lateinit var presenter: EditProfilePresenter
    fun setPresenter(presenter: EditProfilePresenter) {
        this.presenter = presenter
    }

    fun updateProfile(name: String, mobileNumber: String) {
        val responseInterface = object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                // A reply that is not a ProfileResponse, or that has no data, skips the local
                // update, but onProfileChanged still runs, so the screen still moves on.
                val profile = (data as? ProfileResponse)?.data
                if (profile != null)
                    updateProfileObj(profile)

                presenter.onProfileChanged()
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) =
                presenter.onErrorFromApi(errorCode, errorBody)
        }

        ApiClients.updateProfile(
                name = name,
                phoneNumber = mobileNumber,
                responseInterface = responseInterface)
    }

    fun updateProfilePic(base64Pic: String) {
        val responseInterface = object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                presenter.onProfilePicChanged(base64Pic)
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) =
                    presenter.onErrorFromApi(errorCode, errorBody)
        }

        ApiClients.updateProfilPicture(
                base64Pic = base64Pic,
                responseInterface = responseInterface)
    }

    private fun updateProfileObj(data: ProfileModel) {
        // When no profile is cached, the ?. calls skip both assignments and the current null
        // profile is what gets serialized.
        Auth.profile?.name = data.name
        Auth.profile?.mobile = data.mobile
        SharedPreferenceHelper.setValue(
                "profile",
                Gson().toJson(Auth.profile))
        // the next start logs in again with the stored mobile
        SharedPreferenceHelper.setValue("phoneNumber", data.mobile)
    }

    /**
     * The presenter calls this once the server has accepted the picture, so the cache and the
     * stored JSON hold the same Base64 text that was uploaded.
     */
    fun updateProfileObjPic(base64Pic: String) {
        Auth.profile?.photo = base64Pic
        SharedPreferenceHelper.setValue(
                "profile",
                Gson().toJson(Auth.profile))
    }

    /**
     * Both read and write storage must be granted, and a new PermissionService is built for each
     * of the two checks.
     */
    fun checkFilePermission(): Boolean {
        return (PermissionService(activity).checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                && PermissionService(activity).checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
    }

    /**
     * This must equal the code that the activity tests in onRequestPermissionsResult, or the
     * results would never reach the presenter.
     */
    private val fileRequestCode: Int = 1909
    fun requestFilePermissions() {
        ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                fileRequestCode
        )
    }

    /** False once the user has denied both for good: the system would show no dialog again. */
    fun shouldShowFilePermissionRationale(): Boolean {
        // The presenter uses this to decide whether to request again after a denial; it is true if
        // the system would still explain either permission.
        return (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
    }

    fun startPicPikerActivity() {
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(activity)
    }

    /**
     * The profile screen is started before this one finishes, so going back from the profile
     * screen does not return here.
     */
    fun startProfileActivity() {

        val intent = Intent(activity, ProfileActivity::class.java)
        activity.startActivity(intent)
        activity.finish()
    }

    fun finishActivity() =
            activity.finish()

    interface OnDataFromServerListener {
        fun onProfileChanged()
        fun onProfilePicChanged(base64Pic: String)
        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?)
    }

}
