/*
 * Builds the profile screen: it inflates the layout, sets the toolbar title and fills the photo,
 * name, meliCode and mobile fields from Auth.profile. Each clickable view is tagged with a
 * ClickedItemType, so one onClick can dispatch back, profile edit and password change. The
 * password dialog collects three fields and hands them, with the dialog itself, to the presenter,
 * which decides whether to close it. setPresenter must run before any click reaches the presenter.
 */
package ir.talrolor.gotracker.Activity.Profile

import android.app.Activity
import android.app.Dialog
import android.graphics.BitmapFactory
import android.util.Base64
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.view.Window
import android.widget.ImageView
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Auth
import kotlinx.android.synthetic.main.activity_profile.view.*
import kotlinx.android.synthetic.main.dialog_change_password.*

class ProfileView(private val activity: Activity) : BaseView(activity), View.OnClickListener {

    private enum class ClickedItemType {
        BACK, UPDATE_PROFILE, UPDATE_PASSWORD
    }

    private lateinit var presenter: ProfilePresenter

    init {
        inflate(context, R.layout.activity_profile, this)
        val title: String = "پروفایل کاربری"
        toolbar.findViewById<VazirTextView>(R.id.textView_title).text = title

        // The profile photo is kept as a Base64 string; very short values are ignored
        if (Auth.profile?.photo != null) {
            if (Auth.profile?.photo!!.length > 4) {
                val photoBytes: ByteArray = Base64.decode(Auth.profile?.photo,
                        Base64.DEFAULT)
                val photoBitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.size)
                circleImageView.setImageBitmap(photoBitmap)
            }
        }


        // A missing profile or field gives these text views null text.
        textView_name.text = Auth.profile?.name
        textView_meliCode.text = Auth.profile?.mcode
        textView_mobile.text = Auth.profile?.mobile


        // Tags are set before the listeners, so every click below finds an enum value to dispatch
        // on.
        toolbar.findViewById<ImageView>(R.id.imageView_back).tag = ClickedItemType.BACK
        textView_profileUpdate.tag = ClickedItemType.UPDATE_PROFILE
        textView_passwordUpdate.tag = ClickedItemType.UPDATE_PASSWORD

        toolbar.findViewById<ImageView>(R.id.imageView_back).setOnClickListener(this)

        textView_profileUpdate.setOnClickListener(this)
        textView_passwordUpdate.setOnClickListener(this)
    }

    fun setPresenter(presenter: ProfilePresenter) {
        this.presenter = presenter
    }


    override fun onClick(v: View?) {
        // The cast assumes a ClickedItemType tag; a view without one makes this throw instead of
        // being ignored.
        when (v?.tag as ClickedItemType) {
            ClickedItemType.BACK -> activity.onBackPressed()

            ClickedItemType.UPDATE_PROFILE -> presenter.onUpdateProfile()

            ClickedItemType.UPDATE_PASSWORD -> showChangePasswordDialog()
        }
    }


    private fun showChangePasswordDialog() {
        val dialog = Dialog(activity)
        // The no-title feature has to be requested before setContentView. setLayout comes after
        // it, so the window spans the full width with a transparent background behind the layout.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_change_password)
        dialog.window!!.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        dialog.linearLayout_left.setOnClickListener { dialog.cancel() }
        dialog.linearLayout_right.setOnClickListener { dialog.cancel() }

        dialog.textView_cancel.setOnClickListener { dialog.cancel() }

        // Submitting does not close the dialog; the presenter cancels it only when the input
        // passes its checks.
        dialog.textView_submit.setOnClickListener {

            presenter.onChangePassword(
                    dialog,
                    dialog.editText_currentPassword.text.toString(),
                    dialog.editText_newPassword.text.toString(),
                    dialog.editText_newPasswordRepeat.text.toString()
            )
        }

        dialog.show()
    }


    // Implemented by the presenter. The dialog is passed along so the presenter can close it.
    interface OnViewActionListener {
        fun onUpdateProfile()

        fun onChangePassword(
                dialog: Dialog,
                currentPassword: String,
                newPassword: String,
                newPasswordRepeat: String
        )
    }
}
