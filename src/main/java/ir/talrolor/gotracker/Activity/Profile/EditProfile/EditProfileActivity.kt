/*
 * Runs the edit-profile screen by building a view and a model around this activity and handing
 * both to a presenter, then passing crop results and permission results on to that presenter. The
 * view and model must exist before the presenter is built, because presenter.onCreate gives itself
 * to both of them. A successful crop is read back as a bitmap, scaled, compressed to JPEG and
 * encoded as Base64 text before the presenter uploads it.
 */
package ir.talrolor.gotracker.Activity.Profile.EditProfile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import androidx.appcompat.app.AppCompatActivity
import com.theartofdev.edmodo.cropper.CropImage
import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.R
import java.io.ByteArrayOutputStream

class EditProfileActivity : AppCompatActivity() {

    lateinit var view: EditProfileView
    lateinit var model: EditProfileModel
    lateinit var presenter: EditProfilePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        view = EditProfileView(this)

        model = EditProfileModel(this) 
        setContentView(view)

        presenter = EditProfilePresenter(view, model)
        presenter.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    /**
     * Back does not just close this screen: the model starts the profile screen and then finishes
     * this one.
     */
    override fun onBackPressed() {
        model.startProfileActivity()
    }

    override
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                val resultUri = result.uri
                var bitmap: Bitmap? = this.contentResolver.openInputStream(resultUri)?.use { BitmapFactory.decodeStream(it) }
                // scale the cropped picture down to 200x200 before encoding it
                bitmap = Bitmap.createScaledBitmap(bitmap!!, 200, 200, false)
                val baos = ByteArrayOutputStream()
                // Quality 100 keeps the JPEG at full quality, and Base64.DEFAULT puts line breaks
                // into the encoded text.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                val jpegBytes = baos.toByteArray()
                var base64String = Base64.encodeToString(jpegBytes, Base64.DEFAULT)
                presenter.onProfilePicData(base64String)
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                val error = result.error
                view.showMessage(R.string.error, TopAlert.AlertType.Error)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 1909 is the request code the model uses when it asks for file permissions, so results
        // for any other request are ignored here.
        if (requestCode == 1909) {
            presenter.onFilePermissionChanged(grantResults)
        }
    }

    interface PermissionResultListener {
        fun onFilePermissionChanged(grantResults: IntArray)
    }    interface FilePickerResultListener {
        fun onProfilePicData(base64Pic: String)
    }
}
