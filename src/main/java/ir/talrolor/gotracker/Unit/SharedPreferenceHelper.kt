/*
 * Wraps the app's default SharedPreferences behind one shared instance and one shared editor.
 * setValue writes through that editor, and the typed getters fall back to defaults when a key is
 * absent.
 */
package ir.talrolor.gotracker.Unit

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

object SharedPreferenceHelper {
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var sharedPreferencesEditor: SharedPreferences.Editor

    /**
     * Must run before any other call, since both fields are lateinit and reading them earlier
     * throws.
     */
    fun initSharedPreferences(context: Context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        sharedPreferencesEditor = sharedPreferences.edit()
    }

    fun setValue(key: String, value: Any?) {
        when (value) {
            // A null value goes through putString as null, which removes the key. Types other than
            // String, Int, Boolean, Float and Long throw before anything is written.
            null, is String -> { sharedPreferencesEditor.putString(key, value as String?) }
            is Int -> sharedPreferencesEditor.putInt(key, value)
            is Boolean -> sharedPreferencesEditor.putBoolean(key, value)
            is Float -> sharedPreferencesEditor.putFloat(key, value)
            is Long -> sharedPreferencesEditor.putLong(key, value)
            else -> throw UnsupportedOperationException("Not yet implemented")
        }
        // apply saves asynchronously and reports no failure to the caller.
        sharedPreferencesEditor.apply()
    }

    fun getString(key: String, defValue: String = ""): String {
        // A stored null also yields defValue, so the result is never null.
        return sharedPreferences.getString(key, defValue) ?: defValue
    }

    /**
     * The numeric getters default to -1 when the key is absent.
     */
    fun getInt(key: String, defValue: Int = -1): Int {
        return sharedPreferences.getInt(key, defValue)
    }
    fun getBoolean(key: String, defValue: Boolean = false): Boolean {
        return sharedPreferences.getBoolean(key, defValue)
    }
    fun getFloat(key: String, defValue: Float = -1f): Float {
        return sharedPreferences.getFloat(key, defValue)
    }
    fun getLong(key: String, defValue: Long = -1): Long {
        return sharedPreferences.getLong(key, defValue)
    }


    fun clearSharedPreferences(){
        // Removes every key in the default preferences, not only keys written through setValue.
        sharedPreferencesEditor.clear().apply()
    }

}
