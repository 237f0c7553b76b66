/*
 * Stand-in for PersianDateFormat of the PersianDate library (see PersianDate.kt): formats a
 * PersianDate with the letters the app uses: Y year, m month, d day, H hour, i minute, s second
 * (all but the year zero-padded to two digits). Any other character is copied as it is.
 */
package saman.zamani.persiandate

class PersianDateFormat(private val pattern: String) {
    fun format(date: PersianDate): String = buildString {
        for (c in pattern) when (c) {
            'Y' -> append(date.shYear)
            'm' -> append(two(date.shMonth))
            'd' -> append(two(date.shDay))
            'H' -> append(two(date.hour))
            'i' -> append(two(date.minute))
            's' -> append(two(date.second))
            else -> append(c)
        }
    }

    private fun two(value: Int) = value.toString().padStart(2, '0')
}
