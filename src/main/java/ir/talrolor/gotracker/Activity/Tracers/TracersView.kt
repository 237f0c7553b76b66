/*
 * Builds the tracer list screen as a view that inflates its layout, fills a RecyclerView with the
 * given tracers, and sends toolbar, row and dialog taps to a TracersPresenter. Taps on the back
 * and add icons are told apart by an enum stored in each view's tag. Row events arrive through the
 * adapter's listener interface. The presenter can then call the add, update and delete row
 * methods, which forward to the adapter by view position. Each dialog is built fresh on every
 * call, and its buttons close it and pass the choice to the presenter.
 */
package ir.talrolor.gotracker.Activity.Tracers

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager

import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.Adapter.TracersAdapter
import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.CustomView.VazirEditText
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.R

import kotlinx.android.synthetic.main.activity_tracers.*
import kotlinx.android.synthetic.main.activity_tracers.view.*

class TracersView(private val activity: Activity, val tracers: ArrayList<TracerModel>): BaseView(activity), View.OnClickListener,
    TracersAdapter.OnListItemClickedListener {

    // Assigned by setPresenter after construction. The init block never reads it, so only later
    // clicks depend on it.
    private lateinit var presenter: TracersPresenter
    // Nullable even though init assigns it, so the row methods use safe calls and do nothing while
    // it is null.
    private var tracersAdapter: TracersAdapter? = null

    init {
        // The layout must be inflated into this view first, because the synthetic toolbar,
        // imageView_addTracer and recyclerView references below resolve against it.
        LinearLayout.inflate(context, R.layout.activity_tracers, this)

        toolbar.textView_title.text = "لیست ردیاب ها"

        // onClick reads this tag to choose the action. Every view wired to onClick must carry a
        // ClickedItemType tag, because the tag is cast without a null check.
        toolbar.imageView_back.tag = ClickedItemType.BACK
        imageView_addTracer.tag = ClickedItemType.ADD_TRACER

        toolbar.imageView_back.setOnClickListener(this)
        imageView_addTracer.setOnClickListener(this)

        // The constructor's tracers list goes to TracersAdapter, with this view as its listener.
        setTracerAdapter(tracers)
    }

    fun setPresenter(presenter: TracersPresenter) {
        this.presenter = presenter
    }

    /*
    |-----------------------------------------------------
    | Click Listener
    |-----------------------------------------------------
    */
    override fun onClick(v: View?) {
        // A null view or a missing tag makes this cast throw instead of falling to the else
        // branch.
        val type = v?.tag as ClickedItemType
        when (type) {
            // Back is handed to the activity's own back handling.
            ClickedItemType.BACK -> activity.onBackPressed()
            // setPresenter must run before any click, or the lateinit access throws.
            ClickedItemType.ADD_TRACER -> presenter.onAddTracer()
            else -> {
            }
        }
    }

    override fun onTracerClicked(tracer: TracerModel, viewPosition: Int) {
        // The position comes first here, matching onEditTracer's argument order, so the presenter
        // can later pass that same position to updateSingleRowOfAdapter.
        presenter.onEditTracer(viewPosition, tracer)
    }

    override fun onTracerLongClicked(tracer: TracerModel, position: Int) {
        // A long press never deletes directly. It opens a confirmation dialog that carries the
        // tracer and its position.
        showDeleteDialog(tracer, position)
    }

    override fun onTracerChargeClicked(simNumber: String) {
        presenter.onTracerCharge(simNumber)
    }

    override fun onTracerMessagesClicked(tracer: TracerModel) {

    }

    override fun onTracerSettingsClicked(tracer: TracerModel) {
        presenter.onTracerSettings(tracer)
    }

    override fun onRemoteControlClicked(tracer: TracerModel) {
        presenter.onRemoteControl(tracer)
    }

    override fun onTracerExpired() {
        // The warning alert comes from BaseView's showMessage, using the tracer_expire_date
        // string.
        showMessage(R.string.tracer_expire_date, TopAlert.AlertType.Warning)
    }

    /*
    |-----------------------------------------------------
    | Other Methods
    |-----------------------------------------------------
    */
    private fun setTracerAdapter(tracers: ArrayList<TracerModel>){
        tracersAdapter = TracersAdapter(tracers,this)
        // This tells RecyclerView that item changes never resize the list itself, so it can skip a
        // full relayout.
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = tracersAdapter
    }

    fun addSingleRowOfAdapter(tracer: TracerModel?) {
        // A null tracer is ignored silently, with no row added and no message shown.
        if (tracer != null)
        {
            tracersAdapter?.addItem(tracer)
        }
    }

    fun updateSingleRowOfAdapter(tracer: TracerModel?,viewPosition: Int) {
        if (tracer != null)
        {
            // For example, a tracer edited from row 2 replaces the item at position 2.
            tracersAdapter?.setItemToPosition(tracer,viewPosition)
        }
    }

    fun deleteSingleRowOfAdapter(viewPosition: Int) {
        // The position is not range-checked here. It must still match the adapter's current order.
        tracersAdapter?.removeAt(viewPosition)
    }

    /*
    |-----------------------------------------------------
    | Dialogs
    |-----------------------------------------------------
    */
    fun showAddTracerModeDialog() {
        // A new Dialog is created on every call, so no state carries over between openings.
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_add_tracer_mode)
        // A full-width window with a transparent background lets the layout's own shape act as the
        // dialog frame.
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        // The left and right side areas only dismiss the dialog.
        dialog.findViewById<LinearLayout>(R.id.linearLayout_left).setOnClickListener { dialog.cancel() }
        dialog.findViewById<LinearLayout>(R.id.linearLayout_right).setOnClickListener { dialog.cancel() }

        dialog.findViewById<LinearLayout>(R.id.linearLayout_barcode).setOnClickListener {
            // Each option notifies the presenter first and then closes the dialog.
            presenter.onAddTracerBarcode()
            dialog.cancel()
        }
        dialog.findViewById<LinearLayout>(R.id.linearLayout_IMEI).setOnClickListener {
            presenter.onAddTracerIMEI()
            dialog.cancel()
        }
        dialog.findViewById<LinearLayout>(R.id.linearLayout_manual).setOnClickListener {
            presenter.onAddTracerManual()
            dialog.cancel()
        }

        dialog.show()
    }

    fun showAddTracerIMEIDialog() {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_add_tracer_imei)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        dialog.findViewById<LinearLayout>(R.id.linearLayout_left_i).setOnClickListener { dialog.cancel() }
        dialog.findViewById<LinearLayout>(R.id.linearLayout_right_i).setOnClickListener { dialog.cancel() }
        dialog.findViewById<VazirTextView>(R.id.textView_submit).setOnClickListener {
            // an IMEI has exactly 15 digits
            if (dialog.findViewById<VazirEditText>(R.id.editText_IMEI).text.toString().length == 15) {
                // The dialog is cancelled before the entered text is read and handed to
                // onAddTracerIMEICommit.
                dialog.cancel()
                presenter.onAddTracerIMEICommit(dialog.findViewById<VazirEditText>(R.id.editText_IMEI).text.toString())
            } else {
                // For example, a 14-character entry lands here, shows the invalid_imei toast and
                // leaves the dialog open for correction.
                showToastMessage(R.string.invalid_imei)
            }
        }
        dialog.findViewById<VazirTextView>(R.id.textView_cancel).setOnClickListener { dialog.cancel() }

        dialog.show()
    }

    // The position captured at long-press time is the one passed on confirm, so the list must not
    // be reordered while this dialog is open.
    private fun showDeleteDialog(tracer: TracerModel,position: Int) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_delete_tracer)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        dialog.findViewById<LinearLayout>(R.id.linearLayout_left_dt).setOnClickListener { dialog.cancel() }
        dialog.findViewById<LinearLayout>(R.id.linearLayout_right_dt).setOnClickListener { dialog.cancel() }

        dialog.findViewById<VazirTextView>(R.id.textView_cancel_dt).setOnClickListener { dialog.cancel() }
        dialog.findViewById<VazirTextView>(R.id.textView_submit_dt).setOnClickListener {
            dialog.cancel()
            // The position and tracer go to the presenter, which can then remove the row through
            // deleteSingleRowOfAdapter.
            presenter.onDeleteTracerCommit(position,tracer)
        }

        dialog.show()
    }

    /*
    |-----------------------------------------------------
    | View Actions (Interface)
    |-----------------------------------------------------
    */
    interface OnViewActionListener {
        /**
         * Lists the same actions this view calls on its presenter: the add flow by barcode, IMEI
         * or manual entry, then delete, edit, remote control, charge and settings.
         */
        fun onAddTracer()
        fun onAddTracerBarcode()
        fun onAddTracerIMEI()
        fun onAddTracerIMEICommit(imei: String)
        fun onAddTracerManual()
        fun onDeleteTracerCommit(viewPosition: Int, tracer: TracerModel)
        fun onEditTracer(viewPosition: Int,tracer: TracerModel)
        fun onRemoteControl(tracer: TracerModel)
        fun onTracerCharge(simNumber: String)
        fun onTracerSettings(tracer: TracerModel)
    }

    /*
    * ---------------------------------------------------- *
    * | Private Enum : ClickedItemType
    * ---------------------------------------------------- *
    * */
    private enum class ClickedItemType {
        /**
         * These values are stored in view tags so that onClick can tell the clicked views apart.
         */
        BACK,
        ADD_TRACER,
        BARCODE,
        IMEI,
        MANUAL
    }
}
