/*
 * Stand-in for the PersianDate library (saman.zamani.persiandate), which no registry serves: a
 * date in the Jalali (Persian solar) calendar, converted from and to the Gregorian calendar with
 * the 33-year-cycle arithmetic and its table of break years. Only what the app calls is here.
 * The two date-picker stand-ins convert through it too.
 */
package saman.zamani.persiandate

import java.util.Calendar
import java.util.Date

class PersianDate(date: Date = Date()) {
    val shYear: Int
    val shMonth: Int
    val shDay: Int
    val hour: Int
    val minute: Int
    val second: Int

    init {
        val calendar = Calendar.getInstance().apply { time = date }
        val jalali = toJalali(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))
        shYear = jalali[0]
        shMonth = jalali[1]
        shDay = jalali[2]
        hour = calendar.get(Calendar.HOUR_OF_DAY)
        minute = calendar.get(Calendar.MINUTE)
        second = calendar.get(Calendar.SECOND)
    }

    /** Jalali year, month (1..12) and day to Gregorian [year, month (1..12), day]. */
    fun toGregorian(year: Int, month: Int, day: Int): IntArray = dayNumberToGregorian(jalaliToDayNumber(year, month, day))

    /** Gregorian year, month (1..12) and day to Jalali [year, month (1..12), day]. */
    fun toJalali(year: Int, month: Int, day: Int): IntArray = dayNumberToJalali(gregorianToDayNumber(year, month, day))

    private class YearStart(val leap: Int, val gregorianYear: Int, val march: Int)

    private companion object {
        val BREAKS = intArrayOf(-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210, 1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178)

        /** Where Jalali year [year] starts: the day of March of its first day, and its leap state. */
        fun yearStart(year: Int): YearStart {
            val gregorianYear = year + 621
            var leapJalali = -14
            var previous = BREAKS[0]
            var jump = 0
            for (i in 1 until BREAKS.size) {
                val current = BREAKS[i]
                jump = current - previous
                if (year < current) break
                leapJalali += jump / 33 * 8 + jump % 33 / 4
                previous = current
            }
            var n = year - previous
            leapJalali += n / 33 * 8 + (n % 33 + 3) / 4
            if (jump % 33 == 4 && jump - n == 4) leapJalali += 1
            val leapGregorian = gregorianYear / 4 - (gregorianYear / 100 + 1) * 3 / 4 - 150
            val march = 20 + leapJalali - leapGregorian
            if (jump - n < 6) n = n - jump + (jump + 4) / 33 * 33
            var leap = ((n + 1) % 33 - 1) % 4
            if (leap == -1) leap = 4
            return YearStart(leap, gregorianYear, march)
        }

        fun gregorianToDayNumber(year: Int, month: Int, day: Int): Int {
            val d = (year + (month - 8) / 6 + 100100) * 1461 / 4 + (153 * ((month + 9) % 12) + 2) / 5 + day - 34840408
            return d - (year + 100100 + (month - 8) / 6) / 100 * 3 / 4 + 752
        }

        fun dayNumberToGregorian(dayNumber: Int): IntArray {
            var j = 4 * dayNumber + 139361631
            j += (4 * dayNumber + 183187720) / 146097 * 3 / 4 * 4 - 3908
            val i = j % 1461 / 4 * 5 + 308
            val day = i % 153 / 5 + 1
            val month = i / 153 % 12 + 1
            val year = j / 1461 - 100100 + (8 - month) / 6
            return intArrayOf(year, month, day)
        }

        fun jalaliToDayNumber(year: Int, month: Int, day: Int): Int {
            val start = yearStart(year)
            return gregorianToDayNumber(start.gregorianYear, 3, start.march) + (month - 1) * 31 - month / 7 * (month - 7) + day - 1
        }

        fun dayNumberToJalali(dayNumber: Int): IntArray {
            val gregorianYear = dayNumberToGregorian(dayNumber)[0]
            var year = gregorianYear - 621
            val start = yearStart(year)
            var k = dayNumber - gregorianToDayNumber(gregorianYear, 3, start.march)
            if (k >= 0) {
                if (k <= 185) return intArrayOf(year, 1 + k / 31, k % 31 + 1)
                k -= 186
            } else {
                year -= 1
                k += 179
                if (start.leap == 1) k += 1
            }
            return intArrayOf(year, 7 + k / 30, k % 30 + 1)
        }
    }
}
