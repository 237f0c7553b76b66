/*
 * Inflates the add-tracer form, fills and locks the serial and starter fields when a starter code
 * is supplied, and fills the vehicle-type spinner. Clicks go through a single listener that reads
 * an enum tag set on each view. Back and cancel go to the activity's back handling, while submit
 * reads every field and hands the values to the presenter. setPresenter must be called before
 * submit is clicked, since presenter is lateinit.
 */
package ir.talrolor.gotracker.Activity.Tracers.AddTracer

import android.app.Activity
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.DataModel.GetStarterCodeModel
import ir.talrolor.gotracker.R
import kotlinx.android.synthetic.main.activity_add_tracer.view.*

class AddTracerView(private val activity: Activity, starterCode: GetStarterCodeModel?) : BaseView(activity), View.OnClickListener {

    private lateinit var presenter: AddTracerPresenter
    private val starterCode: GetStarterCodeModel? = starterCode

    fun setPresenter(presenter: AddTracerPresenter) {
        this.presenter = presenter
    }

    // Form-submission callback implemented by the presenter; values arrive as raw text,
    // unvalidated by the view.
    interface OnViewActionListener {
        fun onCommitAddTracer(serialCode: String, starterCode: String, title: String, driverName: String, simNumber: String, usageId: Int, fuelUsage: String)
    }


    init {
        LinearLayout.inflate(context, R.layout.activity_add_tracer, this)

        toolbar.findViewById<VazirTextView>(R.id.textView_title).text = "\u0627\u0641\u0632\u0648\u062f\u0646 \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0631\u062f\u06cc\u0627\u0628"
        // The tags let onClick tell the three clickable views apart without comparing ids.
        toolbar.findViewById<ImageView>(R.id.imageView_back).tag = ClickedItemType.BACK
        textView_cancel.tag = ClickedItemType.CANCEL
        textView_submit.tag = ClickedItemType.SUBMIT

        toolbar.findViewById<ImageView>(R.id.imageView_back).setOnClickListener(this)
        textView_cancel.setOnClickListener(this)
        textView_submit.setOnClickListener(this)

        // Prefilled fields are disabled, so the submitted serial and starter code are exactly the
        // ones passed in.
        if (starterCode != null) {
            editText_serial.setText(starterCode.serial)
            editText_startedCode.setText(starterCode.starter)
            editText_serial.isEnabled = false
            editText_startedCode.isEnabled = false
        }

        // The order of these seven entries defines the usage ids sent on submit.
        val carTypeArray = ArrayList<String>()
        carTypeArray.add("\u0633\u0648\u0627\u0631\u06cc")
        carTypeArray.add("\u06a9\u0627\u0645\u06cc\u0648\u0646")
        carTypeArray.add("\u0627\u062a\u0648\u0628\u0648\u0633")
        carTypeArray.add("\u0645\u0648\u062a\u0648\u0631\u0633\u06cc\u06a9\u0644\u062a")
        carTypeArray.add("\u0627\u0634\u06cc\u0627")
        carTypeArray.add("\u062d\u06cc\u0648\u0627\u0646")
        carTypeArray.add("\u0634\u062e\u0635\u06cc")

        val adapter = ArrayAdapter<String>(activity.applicationContext, R.layout.spinner_row_item, carTypeArray)
        adapter.setDropDownViewResource(R.layout.spinner_row_dropdown)
        spinner_carType.adapter = adapter
    }

    override fun onClick(v: View?) {
        when (v?.tag as ClickedItemType) {
            ClickedItemType.BACK, ClickedItemType.CANCEL -> activity.onBackPressed()

            // usageId is the spinner position plus one, so the first entry sends 1 and the seventh
            // sends 7.
            ClickedItemType.SUBMIT -> presenter.onCommitAddTracer(
                    editText_serial.text.toString(),
                    editText_startedCode.text.toString(),
                    editText_title.text.toString(),
                    editText_driverName.text.toString(),
                    editText_simNumber.text.toString(),
                    spinner_carType.selectedItemPosition + 1,
                    editText_fuelUsage.text.toString()
            )
        }
    }

    // Only these three tagged views register this listener, so each click carries one of these
    // values.
    private enum class ClickedItemType {
        BACK, CANCEL, SUBMIT
    }

}
