/*
 * Stand-in for CropImage of Android-Image-Cropper (com.theartofdev.edmodo.cropper), which no
 * registry serves: start() opens the system's image picker for a result under
 * CROP_IMAGE_ACTIVITY_REQUEST_CODE, and getActivityResult() hands back the picked image's uri,
 * uncropped (there is no crop screen).
 */
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Intent
import android.net.Uri

object CropImage {
    const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203
    const val CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204

    @JvmStatic
    fun activity(): ActivityBuilder = ActivityBuilder()

    @JvmStatic
    fun getActivityResult(data: Intent?): ActivityResult {
        val uri = data?.data
        return ActivityResult(uri, if (uri == null) IllegalStateException("No image was picked") else null)
    }

    class ActivityResult(val uri: Uri?, val error: Exception?)

    class ActivityBuilder {
        /** Guidelines belong to the crop screen, which this stand-in has not, so they change nothing. */
        fun setGuidelines(guidelines: CropImageView.Guidelines): ActivityBuilder = this

        fun start(activity: Activity) {
            val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        }
    }
}
