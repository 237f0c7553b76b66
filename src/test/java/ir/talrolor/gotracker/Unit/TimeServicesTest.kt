/*
 * Checks the Jalali formatters of TimeServices after setting the Iran offset they add.
 */
package ir.talrolor.gotracker.Unit

import org.junit.Assert.assertEquals
import org.junit.Test

class TimeServicesTest {
    @Test
    fun jalaliDatesWithTheIranOffset() {
        // 3 h 30 min in milliseconds, 12,600,000.
        TimeServices.IRAN_TIME_DIFFERENCE = (3 * 3600 + 30 * 60) * 1000
        assertEquals("1399/07/15", TimeServices.isoToJalaliJustDate("2020-10-06T10:00:00"))
        // 22:00 + 3:30 rolls over into Nowruz, the first day of 1403
        assertEquals("1403/01/01 01:30:00", TimeServices.isoToJalali("2024-03-19T22:00:00"))
        // 16:59 plus 3:30 is 20:29; seconds are dropped.
        assertEquals("1402/12/29 | 20:29", TimeServices.isoToJalaliWithoutSec("2024-03-19T16:59:00"))
        // Unparseable input yields an empty string.
        assertEquals("", TimeServices.isoToJalaliFormat1("not a date"))
    }
}
