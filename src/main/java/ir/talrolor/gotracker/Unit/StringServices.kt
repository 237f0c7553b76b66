/*
 * Helpers for user-entered strings: digit conversion, email and phone checks, dial URIs for USSD
 * codes and MD5 hashing.
 */
package ir.talrolor.gotracker.Unit

import android.net.Uri
import android.text.TextUtils
import android.util.Patterns
import java.math.BigInteger
import java.security.MessageDigest

object StringServices {

    /**
     * Only Persian digits are replaced, one at a time, so "۱۲۳" becomes "123" and all other
     * characters stay.
     */
    fun toEnglish(str: String): String {
        return str.replace("۱", "1").replace("۲", "2").replace("۳", "3").replace("۴", "4")
            .replace("۵", "5")
            .replace("۶", "6").replace("۷", "7").replace("۸", "8").replace("۹", "9")
            .replace("۰", "0")
    }


    private val persianChars = charArrayOf('۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹')

    // validating email id
    fun isValidEmail(email: String): Boolean {
        // An empty string counts as valid.
        return if (TextUtils.isEmpty(email)) true else Patterns.EMAIL_ADDRESS.matcher(email)
            .matches()
    }

    fun isValidPhoneNumber(phoneNumber: String): Boolean {
        // Only the length is checked, so "09123456789" passes and so would any other 11
        // characters.
        return phoneNumber.length == 11
    }

    /**
     * Adds tel: when it is missing and encodes each '#' as %23, so it is not read as a fragment.
     * For example, "*140#" becomes "tel:*140%23".
     */
    fun ussdToCallableUri(ussd: String): Uri {
        var uriString = ""
        if (!ussd.startsWith("tel:"))
            uriString += "tel:"
        for (c in ussd.toCharArray()) {
            if (c == '#')
                uriString += Uri.encode("#")
            else
                uriString += c
        }
        return Uri.parse(uriString)
    }

    fun String.md5(): String {
        val md = MessageDigest.getInstance("MD5")
        // Signum 1 reads the digest as positive. padStart restores the leading zeros that
        // toString(16) drops, which keeps 32 hex digits.
        return BigInteger(1, md.digest(toByteArray()))
            .toString(16)
            .padStart(32, '0')
    }

}
