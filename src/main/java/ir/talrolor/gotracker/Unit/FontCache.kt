package ir.talrolor.gotracker.Unit

import android.content.Context
import android.graphics.Typeface

/**
 * Typefaces from the assets, each loaded once per process.
 */
object FontCache {
    private val fonts = HashMap<String, Typeface>()

    fun getTypeface(path: String, context: Context): Typeface =
        fonts.getOrPut(path) { Typeface.createFromAsset(context.assets, path) }
}
