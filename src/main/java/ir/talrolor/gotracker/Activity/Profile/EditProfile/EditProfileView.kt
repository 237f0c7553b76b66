/*
 * Inflates the edit-profile layout, fills the name, phone and picture from the cached
 * Auth.profile, and turns clicks into calls on the presenter or the activity. Each clickable view
 * carries a ClickedItemType tag, and onClick switches on that tag, so any view given this listener
 * must also have a tag. setPresenter must run before an update or change-picture click, since
 * presenter is lateinit.
 */
package ir.talrolor.gotracker.Activity.Profile.EditProfile

import android.app.Activity
import android.graphics.BitmapFactory
import android.util.Base64
import android.view.View
import android.widget.ImageView
import de.hdodenhof.circleimageview.CircleImageView
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.VazirEditText
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Auth

class EditProfileView(private val activity: Activity) : BaseView(activity), View.OnClickListener {

    private enum class ClickedItemType {
        BACK, UPDATE, CANCEL, CHANGE_PROFILE
    }

    private lateinit var presenter: EditProfilePresenter

    init {
        //inflate view
        inflate(context, R.layout.activity_edit_profile, this)

        findViewById<View>(R.id.toolbar)
                .findViewById<VazirTextView>(R.id.textView_title)
                .text = "ویرایش پروفایل کاربری"

        // If there is no usable cached photo, the image from the layout stays in place.
        reloadProfilePic()

        findViewById<VazirEditText>(R.id.editText_name)
                .setText(Auth.profile?.name)
        findViewById<VazirEditText>(R.id.editText_phoneNumber)
                .setText(Auth.profile?.mobile)

        //set tags
        findViewById<View>(R.id.toolbar)
                .findViewById<ImageView>(R.id.imageView_back).tag = ClickedItemType.BACK
        findViewById<VazirTextView>(R.id.textView_update).tag = ClickedItemType.UPDATE
        findViewById<VazirTextView>(R.id.textView_cancel).tag = ClickedItemType.CANCEL
        findViewById<VazirTextView>(R.id.textView_changePic).tag = ClickedItemType.CHANGE_PROFILE

        //set onClick listeners
        findViewById<View>(R.id.toolbar)
                .findViewById<ImageView>(R.id.imageView_back).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_update).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_cancel).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_changePic).setOnClickListener(this)
    }

    fun setPresenter(presenter: EditProfilePresenter) {
        this.presenter = presenter
    }

    override fun onClick(v: View?) {
        // Back and cancel both go through the activity's onBackPressed, which opens the profile
        // screen instead of only closing this one.
        when (v?.tag as ClickedItemType) {
            ClickedItemType.BACK ->
                activity.onBackPressed()

            // The fields are read at click time, so the presenter validates whatever the user has
            // typed, not the values loaded at start.
            ClickedItemType.UPDATE ->
                presenter.onUpdate(
                        findViewById<VazirEditText>(R.id.editText_name).text.toString(),
                        findViewById<VazirEditText>(R.id.editText_phoneNumber).text.toString())

            ClickedItemType.CANCEL ->
                activity.onBackPressed()
            ClickedItemType.CHANGE_PROFILE ->
                presenter.onChangeProfilePic()
        }
    }

    /**
     * The presenter also calls this after a picture upload succeeds, to show the newly cached
     * photo. A photo string of four characters or fewer counts as empty and leaves the current
     * image unchanged.
     */
    fun reloadProfilePic() {
        if (Auth.profile?.photo != null && Auth.profile?.photo?.length!! > 4) {
            val photoBytes = Base64.decode(Auth.profile?.photo, Base64.DEFAULT)
            val photoBitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.size)
            findViewById<CircleImageView>(R.id.circleImageView)
                    .setImageBitmap(photoBitmap)
        }
    }

    interface OnViewActionListener {
        fun onUpdate(name: String, phoneNumber: String)
        fun onChangeProfilePic()
    }
}
