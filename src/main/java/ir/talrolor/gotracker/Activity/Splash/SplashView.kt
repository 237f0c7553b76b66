/*
 * Builds the splash screen: it inflates the layout, starts an endlessly spinning progress image
 * and switches between the spinner and a try-again panel. Clicks and update-dialog actions are
 * forwarded to the presenter, which must be set through setPresenter before any click because the
 * field is lateinit. The update dialog can be dismissed unless forced, and dismissal continues the
 * startup through onSkipUpdate.
 */
package ir.talrolor.gotracker.Activity.Splash

import android.app.Activity
import android.app.Dialog
import android.view.Window
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.DataModel.InitResponse
import ir.talrolor.gotracker.R
import android.view.View
import android.view.ViewGroup

class SplashView(private val activity: Activity) : BaseView(activity), View.OnClickListener {

    /**
     * The pivot sits at half the image's own width and height, so it spins around its centre.
     */
    private val rotate = RotateAnimation(0F, 360F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F)

    private lateinit var presenter: SplashPresenter

    init {
        inflate(context, R.layout.activity_splash, this)

        // This view is the only registered click listener, so onClick does not check which view
        // was clicked.
        findViewById<LinearLayout>(R.id.linearLayout_tryAgain).setOnClickListener(this)

        // One full turn takes 800 ms and repeats forever at constant speed.
        rotate.duration = 800
        rotate.repeatCount = Animation.INFINITE
        rotate.interpolator = LinearInterpolator()
        findViewById<ImageView>(R.id.imageView_progressBar).startAnimation(rotate)
    }

    override fun onClick(v: View?) {
        presenter.onTryAgain()
    }

    fun setPresenter(presenter: SplashPresenter) {
        this.presenter = presenter
    }

    fun showUpdateDialog(androidData: InitResponse.Data.Android) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_update)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        dialog.findViewById<VazirTextView>(R.id.textView_message).text = androidData.updateMessage
        // A force value of 1 blocks the back button from dismissing the dialog. Only force 0 also
        // reveals the cancel text and makes both side panels cancel. Any other value leaves the
        // dialog cancelable, but without these controls.
        dialog.setCancelable(!(androidData.force == 1))

        if (androidData.force == 0) {
            dialog.findViewById<VazirTextView>(R.id.textView_cancel).visibility = View.VISIBLE
            dialog.findViewById<LinearLayout>(R.id.linearLayout_left).setOnClickListener { dialog.cancel() }
            dialog.findViewById<LinearLayout>(R.id.linearLayout_right).setOnClickListener { dialog.cancel() }
            dialog.findViewById<VazirTextView>(R.id.textView_cancel).setOnClickListener { dialog.cancel() }
        }

        // Submit only opens the update link and does not close the dialog.
        dialog.findViewById<VazirTextView>(R.id.textView_submit).setOnClickListener { presenter.onUpdate(androidData.url) }

        dialog.show()

        // Every cancel, from the back button or the cancel controls, goes to onSkipUpdate, which
        // continues the login flow with the current version.
        dialog.setOnCancelListener { presenter.onSkipUpdate() }
    }

    /**
     * true shows the spinner and hides try-again, and false does the reverse, so exactly one of
     * the two panels is visible.
     */
    fun initProgressBarManager(show: Boolean) {
        if (show) {
            findViewById<View>(R.id.linearLayout_tryAgain).visibility = View.GONE
            findViewById<View>(R.id.linearLayout_progressBar).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.linearLayout_progressBar).visibility = View.GONE
            findViewById<View>(R.id.linearLayout_tryAgain).visibility = View.VISIBLE
        }
    }

    interface OnViewActionListener {
        fun onTryAgain()

        fun onUpdate(url: String)

        fun onSkipUpdate()

        fun onCodesClick()
    }
}
