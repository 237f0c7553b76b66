/*
 * Stand-in for DatePickerDialog of persianmaterialdatetimepicker (com.mohamadamin), which no
 * registry serves: a framework DialogFragment showing a plain AlertDialog with three NumberPickers
 * (tags "year", "month" shown 1..12, "day") for a Jalali date. The positive button hands the date to
 * the listener with monthOfYear 0-based, as that library does (a day past the month's end becomes
 * its last day).
 */
package com.mohamadamin.persianmaterialdatetimepicker.date

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.NumberPicker
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar

class DatePickerDialog : DialogFragment() {
    fun interface OnDateSetListener {
        fun onDateSet(view: DatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int)
    }

    private var listener: OnDateSetListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = arguments
        val year = picker("year", 1350, 1450, args.getInt("year"))
        val month = picker("month", 1, 12, args.getInt("month") + 1)
        val day = picker("day", 1, 31, args.getInt("day"))
        val layout = LinearLayout(activity).apply { gravity = Gravity.CENTER; addView(year); addView(month); addView(day) }
        return AlertDialog.Builder(activity).setView(layout)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val date = PersianCalendar().apply {
                    setPersianDate(year.value, month.value - 1, day.value)
                    if (persianMonth != month.value - 1) setPersianDate(year.value, month.value - 1, day.value - persianDay)
                }
                listener?.onDateSet(this, date.persianYear, date.persianMonth, date.persianDay)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    private fun picker(tag: String, min: Int, max: Int, value: Int) = NumberPicker(activity).apply {
        this.tag = tag; minValue = min; maxValue = max; this.value = value
    }

    companion object {
        @JvmStatic
        fun newInstance(listener: OnDateSetListener, year: Int, monthOfYear: Int, dayOfMonth: Int) = DatePickerDialog().apply {
            this.listener = listener
            arguments = Bundle().apply { putInt("year", year); putInt("month", monthOfYear); putInt("day", dayOfMonth) }
        }
    }
}
