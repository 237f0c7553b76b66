/*
 * Inflates the add-service layout, fills the tracer and group spinners from the lists it was
 * given, and passes the form values to the presenter on submit. Each clickable item carries a
 * ClickedItemType tag, so a single onClick can dispatch back, cancel and submit. The start-date
 * field opens a Persian date picker that writes "year/month/day" into the field, the format the
 * presenter splits. Submit uses spinner positions as indexes into tracers and servicesGroups,
 * which holds because each adapter is built from its list in the same order.
 */
package ir.talrolor.gotracker.Activity.Services.AddService

import android.app.Activity
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.VazirEditText
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.DataModel.ServiceGroupsModel
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.R

class AddServiceView(private val activity: Activity, private val tracers: ArrayList<TracerModel>
                     , private val servicesGroups: ArrayList<ServiceGroupsModel>?)
    : BaseView(activity), View.OnClickListener{
    private lateinit var presenter: AddServicePresenter

    private enum class ClickedItemType {
        BACK, CANCEL, SUBMIT
    }

    interface OnViewActionListener {
        fun onCommitAddService(serviceTitle: String, tracerId: Int, groupId: Int, startDate: String, duration: String)
    }

    init {
        LinearLayout.inflate(context, R.layout.activity_add_service, this)

        findViewById<View>(R.id.toolbar).findViewById<VazirTextView>(R.id.textView_title).setText("افزودن سرویس دوره\u200cای")
        // onClick casts these tags back to ClickedItemType, so every view given this listener
        // needs one.
        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.imageView_back).tag = ClickedItemType.BACK
        findViewById<VazirTextView>(R.id.textView_cancel).tag = ClickedItemType.CANCEL
        findViewById<VazirTextView>(R.id.textView_submit).tag = ClickedItemType.SUBMIT

        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.imageView_back).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_cancel).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_submit).setOnClickListener(this)

        // With an empty tracer list the spinner gets no adapter and selects no position.
        if (tracers.size > 0) {
            val tracerAdapter = ArrayAdapter(activity.applicationContext, R.layout.spinner_row_item, tracers.map { it.title })
            tracerAdapter.setDropDownViewResource(R.layout.spinner_row_dropdown)

            findViewById<Spinner>(R.id.spinner_tracer).adapter = tracerAdapter
        }

        if (servicesGroups != null && servicesGroups.size > 0) {
            val groupAdapter = ArrayAdapter(activity.applicationContext, R.layout.spinner_row_item, servicesGroups.map { it.name })
            groupAdapter.setDropDownViewResource(R.layout.spinner_row_dropdown)

            findViewById<Spinner>(R.id.spinner_group).adapter = groupAdapter

            // Each selection puts the chosen group's type value into the duration label, so the
            // label follows the current group.
            findViewById<Spinner>(R.id.spinner_group).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    findViewById<VazirTextView>(R.id.textView_duration).text = "کارکرد سرویس (${servicesGroups[position].type.value})"
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            }
        }

        // The dialog opens on the date held here, and each pick updates it, so the dialog reopens
        // on the last chosen date.
        val persianCalendar = PersianCalendar()

        findViewById<VazirEditText>(R.id.editText_startDate).setOnClickListener { v ->
            val datePickerDialog = DatePickerDialog.newInstance({ _, year, monthOfYear, dayOfMonth ->
                findViewById<VazirEditText>(R.id.editText_startDate).setText("$year/${monthOfYear+1}/$dayOfMonth")
                persianCalendar.setPersianDate(year, monthOfYear, dayOfMonth)
            }, persianCalendar.persianYear, persianCalendar.persianMonth, persianCalendar.persianDay)

            // The picker is shown through the activity's platform fragment manager.
            datePickerDialog.show(activity.fragmentManager, "datePickerFrom")
        }
    }

    fun setPresenter(presenter: AddServicePresenter) {
        this.presenter = presenter
    }

    /**
     * The cast accepts only a ClickedItemType, so a view routed here without such a tag makes it
     * throw.
     */
    override fun onClick(v: View?) {
        when(v?.tag as ClickedItemType) {
            // Back and cancel both go through the activity's back handling; only submit can lead
            // to a result, through the presenter.
            ClickedItemType.BACK,
            ClickedItemType.CANCEL -> activity.onBackPressed()

            ClickedItemType.SUBMIT -> {
                // Submit is ignored when there are no tracers or no service groups: a spinner
                // without rows selects no position.
                servicesGroups?.takeIf { it.isNotEmpty() && tracers.isNotEmpty() }?.let {
                    // All values are passed as raw strings; length checks and number parsing
                    // happen in the presenter.
                    presenter.onCommitAddService(findViewById<VazirEditText>(R.id.editText_title).text.toString(),
                            tracers[findViewById<Spinner>(R.id.spinner_tracer).selectedItemPosition].id,
                            servicesGroups[findViewById<Spinner>(R.id.spinner_group).selectedItemPosition].id,
                            findViewById<VazirEditText>(R.id.editText_startDate).text.toString(),
                            findViewById<VazirEditText>(R.id.editText_duration).text.toString())
                }
            }
        }
    }
}
