/*
 * Converts server timestamps into Jalali display strings. The Jalali methods parse with one of two
 * shared patterns, add IRAN_TIME_DIFFERENCE and format through PersianDate, and they return an
 * empty string on any failure, null input included. isoToDate and dateToIsoJustDate only parse or
 * format, with no shift.
 */
package ir.talrolor.gotracker.Unit

import java.text.SimpleDateFormat
import java.util.Date

import saman.zamani.persiandate.PersianDate
import saman.zamani.persiandate.PersianDateFormat

object TimeServices {
    /**
     * These are shared SimpleDateFormat instances, which are not thread-safe, so calls must not
     * overlap across threads; they parse and format in the default time zone.
     */
    private val inputDateFormat: SimpleDateFormat =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    /**
     * Same fields as inputDateFormat, with a space in place of the T; only the Format1 methods use
     * it.
     */
    private val inputDateFormat1: SimpleDateFormat =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    private val outputDateFormat: SimpleDateFormat =
        SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
    private val outputJustDateFormat: SimpleDateFormat =
        SimpleDateFormat("yyyy-MM-dd")
    /**
     * (3 × 3600 + 30 × 60) × 1000 = 12,600,000 ms, a fixed shift of 3 h 30 min; it is a var, so
     * changing it affects every later conversion.
     */
    var IRAN_TIME_DIFFERENCE: Int = ((3 * 3600 + 30 * 60) * 1000) // 12600 * 1000

    /**
     * Neither shifts nor catches, so a bad string throws ParseException to the caller.
     */
    fun isoToDate(isoTime: String): Date {
        return inputDateFormat.parse(isoTime)
    }

    /**
     * Null input makes parse throw, and the catch returns an empty string. Example: 2020-01-01
     * 10:00:00 becomes 13:30:00 before the Jalali date is built.
     */
    fun isoToJalaliFormat1(isoTime: String?): String {
        try {
            val date = inputDateFormat1.parse(isoTime)
            date.setTime(date.getTime() + IRAN_TIME_DIFFERENCE)
            val persianDate = PersianDate(date)
            return PersianDateFormat("Y/m/d H:i:s").format(persianDate)
        } catch (e: Exception) {
            return ""
        }
    }

    fun isoToJalali(isoTime: String?): String {
        try {
            val date = inputDateFormat.parse(isoTime)
            date.setTime(date.getTime() + IRAN_TIME_DIFFERENCE)
            val persianDate = PersianDate(date)
            return PersianDateFormat("Y/m/d H:i:s").format(persianDate)
        } catch (e: Exception) {
            return ""
        }
    }

    fun isoToJalali(isoTime: String, outputDateFormat: PersianDateFormat): String {
        try {
            val date = inputDateFormat.parse(isoTime)
            date.setTime(date.getTime() + IRAN_TIME_DIFFERENCE)
            return outputDateFormat.format(PersianDate(date))
        } catch (e: Exception) {
            return ""
        }
    }

    fun isoToJalaliJustDate(isoTime: String): String {
        try {
            val date = inputDateFormat.parse(isoTime)
            date.setTime(date.getTime() + IRAN_TIME_DIFFERENCE)
            val persianDate = PersianDate(date)
            return PersianDateFormat("Y/m/d").format(persianDate)
        } catch (e: Exception) {
            return ""
        }
    }

    fun isoToJalaliJustDateFormat1(isoTime: String): String {
        try {
            val date = inputDateFormat1.parse(isoTime)
            date.setTime(date.getTime() + IRAN_TIME_DIFFERENCE)
            val persianDate = PersianDate(date)
            return PersianDateFormat("Y/m/d").format(persianDate)
        } catch (e: Exception) {
            return ""
        }
    }

    /**
     * The pattern drops the seconds and puts a bar between the date and the time.
     */
    fun isoToJalaliWithoutSec(isoTime: String?): String {
        try {
            val date = inputDateFormat.parse(isoTime)
            date.setTime(date.getTime() + IRAN_TIME_DIFFERENCE)
            val persianDate = PersianDate(date)
            return PersianDateFormat("Y/m/d | H:i").format(persianDate)
        } catch (e: Exception) {
            return ""
        }
    }

    /**
     * Formats in the default time zone with no reverse shift, so the time of day is dropped.
     */
    fun dateToIsoJustDate(date: Date): String {
        return outputJustDateFormat.format(date)
    }
}
