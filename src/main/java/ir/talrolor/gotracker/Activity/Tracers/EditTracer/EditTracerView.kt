/*
 * Builds the tracer edit form from the layout and fills it with the passed tracer's current
 * values. It maps the tracer's usage code to a spinner position. Clicks are routed by the tag on
 * each view: back and cancel both act as a back press, and submit sends the field values to the
 * presenter. Spinner order, the code-to-position mapping and the +1 usage id offset all depend on
 * each other.
 */
package ir.talrolor.gotracker.Activity.Tracers.EditTracer

import android.app.Activity
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView

import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.R

import kotlinx.android.synthetic.main.activity_edit_tracer.view.*

class EditTracerView(private val activity: Activity,private val tracer:TracerModel,private val viewPosition:Int) : BaseView(activity),View.OnClickListener{
    // Given by the presenter's onCreate. A submit click before that throws.
    private lateinit var presenter: EditTracerPresenter

    interface OnViewActionListener{
        fun onCommitEditTracer(viewPosition: Int, tracerId: String, title: String, driverName: String, simNumber: String, usageId: Int, fuelUsage: String)
    }

    init {
        inflate(context, R.layout.activity_edit_tracer,this)
        toolbar.findViewById<VazirTextView>(R.id.textView_title).text="ویرایش اطلاعات ردیاب"
        // These tags are what onClick switches on, so each clickable view needs one.
        toolbar.findViewById<ImageView>(R.id.imageView_back).tag=ClickedItemType.BACK
        textView_cancel.tag= ClickedItemType.CANCEL
        textView_submit.tag= ClickedItemType.SUBMIT

        toolbar.findViewById<ImageView>(R.id.imageView_back).setOnClickListener(this)
        textView_cancel.setOnClickListener(this)
        textView_submit.setOnClickListener(this)

        editText_title.setText(tracer.title)
        editText_driverName.setText(tracer.driverName)
        editText_simNumber.setText(tracer.simNumber)
        editText_fuelUsage.setText(tracer.fuelUsage)

        // Index order here must match the usage-code mapping below and the usage id offset in
        // onClick.
        val spinnerArray:ArrayList<String> = ArrayList()
        spinnerArray.add("سواری")
        spinnerArray.add("کامیون")
        spinnerArray.add("اتوبوس")
        spinnerArray.add("موتورسیکلت")
        spinnerArray.add("اشیا")
        spinnerArray.add("حیوان")
        spinnerArray.add("شخصی")
        val adapter = ArrayAdapter(
            activity.applicationContext,
            R.layout.spinner_row_item,
            spinnerArray
        )
        adapter.setDropDownViewResource(R.layout.spinner_row_dropdown)
        spinner_carType.adapter = adapter

        // An unlisted code leaves the spinner at its default position 0.
        when(tracer.usage.code){
            "car"->spinner_carType.setSelection(0)
            "truck" ->spinner_carType.setSelection(1)
            "bus"->spinner_carType.setSelection(2)
            "motorcycle"-> spinner_carType.setSelection(3)
            "object"->spinner_carType.setSelection(4)
            "animal"->spinner_carType.setSelection(5)
            "personal"->spinner_carType.setSelection(6)
        }
    }

    fun setPresenter(presenter: EditTracerPresenter) {
        this.presenter = presenter
    }

    override fun onClick(v: View?) {
        when(v?.tag as ClickedItemType){
            EditTracerView.ClickedItemType.BACK->{activity.onBackPressed()}
            EditTracerView.ClickedItemType.CANCEL->{activity.onBackPressed()}
            // A tracer with usage "bus" starts at position 2 and, if unchanged, is sent with usage
            // id 3.
            EditTracerView.ClickedItemType.SUBMIT->{
                // Usage ids are the spinner positions shifted by one
                presenter.onCommitEditTracer(viewPosition,tracer.id.toString(),editText_title.text.toString(),
                    editText_driverName.text.toString(),editText_simNumber.text.toString(),spinner_carType.selectedItemPosition+1,
                    editText_fuelUsage.text.toString()
                )
            }
        }
    }
    // Used only as view tags, to tell the three click sources apart.
    private enum class ClickedItemType{
        BACK,CANCEL,SUBMIT
    }
}
