/*
 * Builds the command screen's UI. It shows a toolbar with a back arrow and one row per command,
 * and each row opens an input dialog for a number. It forwards user actions to the presenter,
 * which setPresenter must supply before any click. Rows appear in the order
 * createTracerSettingsAdminRow is called.
 */
package ir.talrolor.gotracker.Activity.Tracers.offlinesetting

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.VazirEditText
import ir.talrolor.gotracker.CustomView.VazirMediumTextView
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R

class OfflineTracerSettingsView(private val activity: Activity) : BaseView(activity), View.OnClickListener {

    /**
     * The presenter implements this, but the view calls it through its concrete presenter field.
     */
    interface OnViewActionListener {
        fun onSendCommand(smsCommand: String, onlineCommand: String?, canBeSendViaOnlineCommand: Boolean, number: String)
        fun onShowSetAdmin(title: String, subTitle: String, defaultValue: String, actionSMS: String, actionOC: String?)
    }

    private lateinit var presenter: OfflineTracerSettingsPresenter

    /**
     * Clickable views carry one of these as their tag, and onClick dispatches on that tag.
     */
    enum class ClickedItemType {
        BACK
    }

    init {
        LinearLayout.inflate(context, R.layout.activity_offline_tracer_settings, this)
        findViewById<View>(R.id.toolbar).findViewById<VazirTextView>(R.id.textView_title).text = "کدهای دستوری"
        // The tag must be set before clicks, because onClick casts every tag to ClickedItemType.
        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.imageView_back).tag = ClickedItemType.BACK
        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.imageView_back).setOnClickListener(this)
    }

    fun setPresenter(presenter: OfflineTracerSettingsPresenter) {
        this.presenter = presenter
    }

    override fun onClick(v: View?) {
        // Only the back arrow uses this listener, so its tag is the only one that reaches this
        // cast.
        val type = v?.tag as ClickedItemType
        when (type) {
            ClickedItemType.BACK -> {
                activity.onBackPressed()
            }
        }
    }

    fun createTracerSettingsAdminRow(title: String, subTitle: String, defaultValue: String, actionSMS: String, actionOC: String?) {
        // It is inflated with no parent and attached below through addView.
        val view = LinearLayout.inflate(context, R.layout.row_tracer_settings_button_blue, null)
        view.findViewById<VazirTextView>(R.id.textView_title_rtsb).text = title
        view.findViewById<VazirTextView>(R.id.textView_title_command).visibility = View.VISIBLE
        view.findViewById<VazirTextView>(R.id.textView_title_command).text = actionSMS
        // The listener captures this row's arguments, so each row's dialog gets its own command.
        view.findViewById<VazirTextView>(R.id.textView_setAndSend_rtsb).setOnClickListener {
            presenter.onShowSetAdmin(title, subTitle, defaultValue, actionSMS, actionOC)
        }
        findViewById<LinearLayout>(R.id.linearLayout_tracerSettingsRoot).addView(view)
    }

    fun showSetAdminDialog(title: String, subTitle: String, defaultValue: String, actionSMS: String, actionOC: String?) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_tracer_settings_row_edit_text)
        // window is read after setContentView, and the dialog spans the full width.
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // Both side areas and the cancel text all close the dialog without sending.
        dialog.findViewById<LinearLayout>(R.id.linearLayout_left_tsret).setOnClickListener {
            dialog.cancel()
        }
        dialog.findViewById<LinearLayout>(R.id.linearLayout_right_tsret).setOnClickListener {
            dialog.cancel()
        }
        dialog.findViewById<VazirTextView>(R.id.textView_cancel_tsret).setOnClickListener {
            dialog.cancel()
        }
        dialog.findViewById<VazirMediumTextView>(R.id.textView_title_tsret).text = title
        dialog.findViewById<VazirTextView>(R.id.textView_subtitle_tsret).text = subTitle
        // defaultValue is only a hint, so an untouched field gives an empty number.
        dialog.findViewById<VazirEditText>(R.id.editText_tsret).hint = defaultValue
        // Submitting does not dismiss the dialog.
        dialog.findViewById<VazirTextView>(R.id.textView_submit_tsret).setOnClickListener {
            val number = dialog.findViewById<VazirEditText>(R.id.editText_tsret).text.toString()
            // The online flag is always false on this screen.
            presenter.onSendCommand(actionSMS, actionOC, false, number)
        }
        dialog.show()
    }
}
