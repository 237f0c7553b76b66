/*
 * Check box whose init replaces its typeface with the one FontCache holds for fonts/vazir.ttf, so
 * inflating many of them reads that asset only once.
 */
package ir.talrolor.gotracker.CustomView

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox
import ir.talrolor.gotracker.Unit.FontCache

/**
 * CheckBox in the Vazir typeface (assets/fonts/vazir.ttf).
 */
class VazirCheckBox(context: Context, attrs: AttributeSet? = null) : AppCompatCheckBox(context, attrs) {
    init {
        typeface = FontCache.getTypeface("fonts/vazir.ttf", context)
    }
}
