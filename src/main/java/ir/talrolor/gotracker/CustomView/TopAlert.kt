/*
 * Shows a popup banner from the top of the screen, styled as a success, warning or error, and
 * closes it after a delay chosen by the duration type. One inflated view and one PopupWindowHelper
 * are reused for every alert. So each show call rewrites the title, colour, icon and message in
 * place before showing. A shared Handler holds the timed cancel. show and cancel both swallow any
 * Exception, so failures pass silently.
 */
package ir.talrolor.gotracker.CustomView

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat

import cn.xm.weidongjian.popuphelper.PopupWindowHelper

import ir.talrolor.gotracker.R

/**
 * The decor root view is the default anchor passed to showFromTop.
 */
class TopAlert(private val activity: Activity, private val rootView: View = activity.window.decorView.rootView) {
    private val popView = LayoutInflater.from(activity).inflate(R.layout.top_alert, null)
    private val popupWindowHelper = PopupWindowHelper(popView)
    /** Holds the pending timed cancel, so that a newer alert drops an older alert's timer. */
    private val handler = Handler()

    enum class AlertType { Success, Warning, Error }
    enum class Type { INDEFINITE, LONG, SHORT }

    @SuppressLint("InflateParams")
    fun show(alertType: AlertType, msg: String, type: Type = Type.SHORT) {
        try {
            // Each branch sets the title text, its colour and the icon together. The message below
            // is set the same way for every type.
            when (alertType) {
                AlertType.Success -> {
                    popView?.findViewById<VazirTextView>(R.id.textView_title)?.text = activity.getText(R.string.success)
                    popView?.findViewById<VazirTextView>(R.id.textView_title)?.setTextColor(ContextCompat.getColor(activity, R.color.colorAccentGreen))
                    popView?.findViewById<ImageView>(R.id.imageView_icon)?.setImageResource(R.drawable.icon_success)
                }
                AlertType.Warning -> {
                    popView?.findViewById<VazirTextView>(R.id.textView_title)?.text = activity.getText(R.string.warning)
                    popView?.findViewById<VazirTextView>(R.id.textView_title)?.setTextColor(ContextCompat.getColor(activity, R.color.colorAccentOrange))
                    popView?.findViewById<ImageView>(R.id.imageView_icon)?.setImageResource(R.drawable.icon_warning)
                }
                AlertType.Error -> {
                    popView?.findViewById<VazirTextView>(R.id.textView_title)?.text = activity.getText(R.string.error)
                    popView?.findViewById<VazirTextView>(R.id.textView_title)?.setTextColor(ContextCompat.getColor(activity, R.color.colorAccentRed))
                    popView?.findViewById<ImageView>(R.id.imageView_icon)?.setImageResource(R.drawable.icon_error)
                }
            }
            popView?.findViewById<VazirTextView>(R.id.textView_message)?.text = msg
            popupWindowHelper.showFromTop(rootView)

            // SHORT closes after 2000 ms and LONG after 3500 ms; INDEFINITE stays until cancel is
            // called. The Handler uses the Looper of the thread that built this TopAlert.
            handler.removeCallbacksAndMessages(null)
            when (type) {
                // The earlier timer was removed above. For example, a SHORT alert shown 1000 ms
                // into a LONG one still stays its full 2000 ms, instead of closing at 3500 ms from
                // the first show.
                Type.SHORT -> handler.postDelayed({ cancel() }, 2000)
                Type.LONG -> handler.postDelayed({ cancel() }, 3500)
                Type.INDEFINITE -> {
                }
            }
        } catch (ignored: Exception) {
        }
    }

    fun cancel() {
        try {
            // Dismiss is skipped once the activity is finishing.
            if (!activity.isFinishing) {
                if (popView != null)
                    popupWindowHelper.dismiss()
            }
        } catch (ignored: Exception) {
        }
    }
}
