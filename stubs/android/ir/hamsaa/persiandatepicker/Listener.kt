/*
 * Stand-in for the Listener of PersianDatePicker (see PersianDatePickerDialog.kt): told the picked
 * date, or that the dialog was dismissed without one.
 */
package ir.hamsaa.persiandatepicker

import ir.hamsaa.persiandatepicker.util.PersianCalendar

interface Listener {
    fun onDateSelected(persianCalendar: PersianCalendar)
    fun onDismissed()
}
