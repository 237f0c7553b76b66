/*
 * Shows a busy indicator tied to one Activity: an untitled dialog with a transparent background
 * that cannot be cancelled by the user, whose image spins without end. The constructor builds the
 * dialog and the animation once. start shows the dialog and begins the spin, and stop closes it.
 */
package ir.talrolor.gotracker.CustomView

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView

import ir.talrolor.gotracker.R

class LoadingBar(private val activity: Activity) {
    private val dialog = Dialog(activity)
    private var rotate: RotateAnimation = RotateAnimation(
            0f,
            360f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
    )

    init {
        // requestFeature has to run before setContentView, because Android rejects a feature
        // request once content has been added.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_loading_bar)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)

        // One turn from 0 to 360 degrees about the view's centre takes 800 ms and repeats forever
        // at a constant speed.
        rotate.duration = 800
        rotate.repeatCount = Animation.INFINITE
        rotate.interpolator = LinearInterpolator()
    }

    fun start() {
        if (!dialog.isShowing) {
            dialog.show()
            dialog.findViewById<ImageView>(R.id.imageView).startAnimation(rotate)
        }
    }

    fun stop() {
        // The isShowing checks make repeated start or stop calls do nothing. Cancel is also
        // skipped while the activity is finishing.
        if (!activity.isFinishing && dialog.isShowing)
            dialog.cancel()
    }
}
