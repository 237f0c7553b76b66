/*
 * Edit field that, after its superclass has applied the XML attributes, swaps in the cached
 * fonts/vazir.ttf typeface, the same object every view using that path receives.
 */
package ir.talrolor.gotracker.CustomView

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import ir.talrolor.gotracker.Unit.FontCache

/**
 * EditText in the Vazir typeface (assets/fonts/vazir.ttf).
 */
class VazirEditText(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {
    init {
        typeface = FontCache.getTypeface("fonts/vazir.ttf", context)
    }
}
