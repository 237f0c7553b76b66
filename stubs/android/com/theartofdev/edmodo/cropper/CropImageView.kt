/*
 * Stand-in for CropImageView of Android-Image-Cropper (see CropImage.kt): only its Guidelines
 * enum, which the crop request builder takes.
 */
package com.theartofdev.edmodo.cropper

class CropImageView {
    enum class Guidelines { OFF, ON_TOUCH, ON }
}
