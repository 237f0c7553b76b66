/*
 * Stand-in for PersianCalendar of PersianDatePicker (ir.hamsaa.persiandatepicker), which no
 * registry serves: a GregorianCalendar that also reads and sets its date in the Jalali calendar
 * (month 1..12), converting with saman.zamani.persiandate.PersianDate.
 */
package ir.hamsaa.persiandatepicker.util

import saman.zamani.persiandate.PersianDate
import java.util.GregorianCalendar

class PersianCalendar : GregorianCalendar() {
    val persianYear: Int get() = jalali()[0]
    val persianMonth: Int get() = jalali()[1]
    val persianDay: Int get() = jalali()[2]

    fun setPersianDate(year: Int, month: Int, day: Int) {
        val gregorian = PersianDate().toGregorian(year, month, day)
        set(gregorian[0], gregorian[1] - 1, gregorian[2])
    }

    private fun jalali() = PersianDate().toJalali(get(YEAR), get(MONTH) + 1, get(DAY_OF_MONTH))
}
