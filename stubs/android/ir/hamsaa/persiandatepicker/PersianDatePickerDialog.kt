/*
 * Stand-in for PersianDatePickerDialog of PersianDatePicker (ir.hamsaa.persiandatepicker), which
 * no registry serves: a builder whose show() opens a plain AlertDialog with three NumberPickers
 * (tags "year", "month" 1..12, "day") for a Jalali date. The positive button hands the date to the
 * listener (a day past the month's end becomes its last day), the today button moves the pickers to
 * today, and the negative button or cancelling tells the listener it was dismissed.
 */
package ir.hamsaa.persiandatepicker

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.NumberPicker
import ir.hamsaa.persiandatepicker.util.PersianCalendar

/**
 * Chained setters fill the fields, and show() reads them when it builds the dialog; THIS_YEAR as
 * the maximum year means the current Jalali year at that moment.
 */
class PersianDatePickerDialog(private val context: Context) {
    private var positiveText = "OK"
    private var negativeText = "Cancel"
    private var todayText = "Today"
    private var todayVisible = false
    private var minYear = 1300
    private var maxYear = THIS_YEAR
    private var initDate = PersianCalendar()
    private var actionTextColor: Int? = null
    private var typeface: Typeface? = null
    private var titleType = 0
    private var showInBottomSheet = false
    private var listener: Listener? = null

    fun setPositiveButtonString(text: String) = apply { positiveText = text }
    fun setNegativeButton(text: String) = apply { negativeText = text }
    fun setTodayButton(text: String) = apply { todayText = text }
    fun setTodayButtonVisible(visible: Boolean) = apply { todayVisible = visible }
    fun setMinYear(year: Int) = apply { minYear = year }
    fun setMaxYear(year: Int) = apply { maxYear = year }
    fun setInitDate(date: PersianCalendar) = apply { initDate = date }
    fun setActionTextColor(color: Int) = apply { actionTextColor = color }
    fun setTypeFace(typeface: Typeface?) = apply { this.typeface = typeface }
    /** 0: no title; otherwise the title shows the picked date as year/month/day. */
    fun setTitleType(type: Int) = apply { titleType = type }
    fun setShowInBottomSheet(show: Boolean) = apply { showInBottomSheet = show }
    fun setListener(listener: Listener) = apply { this.listener = listener }

    fun show() {
        val today = PersianCalendar()
        val year = picker("year", minYear, if (maxYear == THIS_YEAR) today.persianYear else maxYear, initDate.persianYear)
        val month = picker("month", 1, 12, initDate.persianMonth)
        val day = picker("day", 1, 31, initDate.persianDay)
        val layout = LinearLayout(context).apply { gravity = Gravity.CENTER; addView(year); addView(month); addView(day) }
        val builder = AlertDialog.Builder(context).setView(layout)
            .setPositiveButton(positiveText) { _, _ -> listener?.onDateSelected(picked(year.value, month.value, day.value)) }
            .setNegativeButton(negativeText) { _, _ -> listener?.onDismissed() }
            .setOnCancelListener { listener?.onDismissed() }
        if (todayVisible) builder.setNeutralButton(todayText, null)
        val dialog = builder.create()
        val title = { if (titleType != 0) dialog.setTitle("${year.value}/${month.value}/${day.value}") }
        title()
        for (p in listOf(year, month, day)) p.setOnValueChangedListener { _, _, _ -> title() }
        // This only moves the plain dialog to the bottom of the screen, where the real library
        // shows a bottom sheet.
        if (showInBottomSheet) dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.show()
        // The button exists only after show(). Overriding its click here keeps the dialog open
        // when today is picked.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL)?.setOnClickListener {
            year.value = today.persianYear; month.value = today.persianMonth; day.value = today.persianDay; title()
        }
        for (which in intArrayOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL)) {
            val button = dialog.getButton(which) ?: continue
            actionTextColor?.let { button.setTextColor(it) }
            typeface?.let { button.typeface = it }
        }
    }

    private fun picker(tag: String, min: Int, max: Int, value: Int) = NumberPicker(context).apply {
        this.tag = tag; minValue = min; maxValue = max; this.value = value
    }

    private fun picked(year: Int, month: Int, day: Int) = PersianCalendar().apply {
        setPersianDate(year, month, day)
        if (persianMonth != month) setPersianDate(year, month, day - persianDay)
    }

    companion object {
        const val THIS_YEAR = -1
    }
}
