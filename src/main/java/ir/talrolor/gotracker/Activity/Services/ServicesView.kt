/*
 * Builds and drives the services screen. It inflates its layout, tags the back, retry and add
 * controls with an enum so that one click handler can route them, and shows the list through a
 * ServicesAdapter. Tapping a row leads to editing, a long press opens a confirm dialog for
 * deletion, and all such actions go to the presenter. The presenter calls back into it to switch
 * between the list and the retry layout and to add, replace or remove single rows.
 */
package ir.talrolor.gotracker.Activity.Services

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.Adapter.ServicesAdapter
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.DataModel.ServiceModel
import ir.talrolor.gotracker.R
import kotlinx.android.synthetic.main.activity_services.view.*

class ServicesView(private val activity: Activity) : BaseView(activity), View.OnClickListener,
    ServicesAdapter.OnListItemClickedListener {

    // Each clickable control carries one of these values as its tag, and onClick reads the tag to
    // decide the action.
    private enum class ClickedItemType {
        BACK, TRY_AGAIN, ADD
    }

    private lateinit var presenter: ServicesPresenter

    // Stays null until the first list arrives, so the single-row methods do nothing before then.
    private var servicesAdapter: ServicesAdapter? = null

    init {
        inflate(context, R.layout.activity_services, this)

        toolbar.findViewById<VazirTextView>(R.id.textView_title).text = "\u0633\u0631\u0648\u06cc\u0633 \u0647\u0627\u06cc \u062f\u0648\u0631\u0647 \u0627\u06cc"
        toolbar.findViewById<ImageView>(R.id.imageView_back).tag = ClickedItemType.BACK
        linearLayout_tryAgain.tag = ClickedItemType.TRY_AGAIN
        imageView_addService.tag = ClickedItemType.ADD


        toolbar.findViewById<ImageView>(R.id.imageView_back).setOnClickListener(this)
        linearLayout_tryAgain.setOnClickListener(this)
        imageView_addService.setOnClickListener(this)
    }

    fun setPresenter(presenter: ServicesPresenter) {
        this.presenter = presenter
    }

    override fun onClick(v: View?) {
        // The tag is cast without a check, so every view given this listener must carry a
        // ClickedItemType tag.
        when (v?.tag as ClickedItemType) {
            ClickedItemType.BACK -> {
                activity.onBackPressed()
            }
            ClickedItemType.ADD -> {
                presenter.onAddService()
            }
            ClickedItemType.TRY_AGAIN -> {
                presenter.onTryAgain()
            }
        }
    }

    interface OnViewActionListener {
        fun onCommitEditService(viewPosition: Int, service: ServiceModel)
        fun onCommitDeleteService(viewPosition: Int, service: ServiceModel)
        fun onAddService()
        fun onTryAgain()
    }

    override fun onServiceClicked(service: ServiceModel, position: Int) {
        presenter.onCommitEditService(position, service)
    }

    // A long press does not delete at once; the request reaches the presenter only from the
    // dialog's submit button.
    override fun onServiceLongClicked(service: ServiceModel, position: Int) {
        showDeleteDialog(service, position)
    }


    // Each call creates a new adapter, so a retry replaces the whole list instead of merging into
    // it.
    fun setServicesAdapter(services: ArrayList<ServiceModel>) {
        // These lines undo showTryAgainView by hiding the retry layout and showing the list and
        // the add button.
        linearLayout_tryAgainRoot.visibility = View.GONE
        linearLayout_servicesRoot.visibility = View.VISIBLE
        imageView_addService.visibility = View.VISIBLE

        servicesAdapter = ServicesAdapter(services, this)
        rootView.findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        rootView.findViewById<RecyclerView>(R.id.recyclerView)
            .layoutManager = LinearLayoutManager(activity)
        rootView.findViewById<RecyclerView>(R.id.recyclerView).adapter = servicesAdapter
    }

    fun addSingleRowOfAdapter(service: ServiceModel?) {
        if (service != null)
            if (servicesAdapter != null) {
                servicesAdapter!!.addItem(service)
            }
    }

    // viewPosition is the row index that was handed out when the edit screen was opened.
    fun updateSingleRowOfAdapter(service: ServiceModel?, viewPosition: Int) {
        if (service != null)
            if (servicesAdapter != null) {
                servicesAdapter!!.setItemToPosition(service, viewPosition)
            }
    }

    // The position comes from the long-pressed row and returns here only after the server confirms
    // the delete.
    fun deleteSingleRowOfAdapter(viewPosition: Int) {
        if (servicesAdapter != null) {
            servicesAdapter!!.removeAt(viewPosition)
        }
    }

    private fun showDeleteDialog(service: ServiceModel, position: Int) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_delete_service)
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        // Both side areas and the cancel text only close the dialog; only the submit text goes on
        // to delete.
        dialog.findViewById<LinearLayout>(R.id.linearLayout_left).setOnClickListener {
            dialog.cancel()
        }
        dialog.findViewById<LinearLayout>(R.id.linearLayout_right).setOnClickListener {
            dialog.cancel()
        }
        dialog.findViewById<VazirTextView>(R.id.textView_cancel).setOnClickListener {
            dialog.cancel()
        }
        dialog.findViewById<VazirTextView>(R.id.textView_submit).setOnClickListener {
            dialog.cancel()
            // cancel runs first so that the dialog is gone before the presenter shows the progress
            // bar for the delete.
            presenter.onCommitDeleteService(position, service)
        }
        dialog.show()
    }

    // The add button is hidden as well, so no add flow can start until a list has loaded again.
    fun showTryAgainView() {
        linearLayout_tryAgainRoot.visibility = View.VISIBLE
        linearLayout_servicesRoot.visibility = View.GONE
        imageView_addService.visibility = View.GONE
    }
}
