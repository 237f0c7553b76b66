/*
 * Stand-in for PersianCalendar of persianmaterialdatetimepicker (com.mohamadamin), which no
 * registry serves: a GregorianCalendar that also reads and sets its date in the Jalali calendar,
 * month 0-based (0..11) as that library has it, converting with saman.zamani.persiandate.PersianDate.
 */
package com.mohamadamin.persianmaterialdatetimepicker.utils

import saman.zamani.persiandate.PersianDate
import java.util.GregorianCalendar

class PersianCalendar : GregorianCalendar() {
    val persianYear: Int get() = jalali()[0]
    val persianMonth: Int get() = jalali()[1] - 1
    val persianDay: Int get() = jalali()[2]

    fun setPersianDate(year: Int, month: Int, day: Int) {
        val gregorian = PersianDate().toGregorian(year, month + 1, day)
        set(gregorian[0], gregorian[1] - 1, gregorian[2])
    }

    private fun jalali() = PersianDate().toJalali(get(YEAR), get(MONTH) + 1, get(DAY_OF_MONTH))
}
