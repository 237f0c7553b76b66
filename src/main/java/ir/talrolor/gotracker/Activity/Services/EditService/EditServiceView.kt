/*
 * Inflates the edit-service layout, fills it from the given service and forwards user actions.
 * Back and cancel behave like the system back button, while submit passes the entered text to the
 * presenter. Each clickable view is tagged with a ClickedItemType so one shared onClick can tell
 * them apart. setPresenter must be called before submit is tapped.
 */
package ir.talrolor.gotracker.Activity.Services.EditService

import android.app.Activity
import android.view.View
import android.widget.ImageView
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.VazirEditText
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.DataModel.ServiceModel
import ir.talrolor.gotracker.R

class EditServiceView(
    private val activity: Activity,
    private val service: ServiceModel?,
    private val viewPosition: Int
) : BaseView(activity),
    View.OnClickListener {

    private lateinit var presenter: EditServicePresenter

    private enum class ClickedItemType {
        BACK,
        CANCEL,
        SUBMIT
    }

    init {
        inflate(context, R.layout.activity_edit_service, this)
        // The title and back views are looked up inside the toolbar layout rather than the whole
        // screen.
        findViewById<View>(R.id.toolbar).findViewById<VazirTextView>(R.id.textView_title)
            .text = "ویرایش سرویس دوره‌ای"
        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.imageView_back).tag =
            ClickedItemType.BACK
        findViewById<VazirTextView>(R.id.textView_cancel).tag = ClickedItemType.CANCEL
        findViewById<VazirTextView>(R.id.textView_submit).tag = ClickedItemType.SUBMIT
        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.imageView_back).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_cancel).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_submit).setOnClickListener(this)

        findViewById<VazirEditText>(R.id.editText_title).setText(service?.title)
        // With a null service, group or type, the string template puts the text "null" inside the
        // parentheses.
        findViewById<VazirTextView>(R.id.textView_duration).text = "کارکرد سرویس (${service?.group?.type?.value})"
        findViewById<VazirEditText>(R.id.editText_duration).setText(service?.duration)
    }

    fun setPresenter(presenter: EditServicePresenter) {
        this.presenter = presenter
    }

    override fun onClick(v: View?) {
        when (v?.tag as ClickedItemType) {
            ClickedItemType.BACK, ClickedItemType.CANCEL -> activity.onBackPressed()
            ClickedItemType.SUBMIT -> {
                // Without a service there are no ids to send, so submit does nothing.
                service?.let {
                    presenter.onCommitEditService(
                        viewPosition,
                        service.tracerId,
                        service.id,
                        findViewById<VazirEditText>(R.id.editText_title).text.toString(),
                        findViewById<VazirEditText>(R.id.editText_duration).text.toString()
                    )
                }
            }
        }
    }

    interface OnViewActionListener {
        fun onCommitEditService(
            viewPosition: Int,
            tracerId: Int,
            serviceId: Int,
            serviceTitle: String,
            duration: String
        )
    }

}
