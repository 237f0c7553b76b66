/*
 * Text view that sets fonts/vazir_light.ttf through FontCache in init, which runs after the XML
 * attributes are applied, so any typeface given in layout XML is overridden.
 */
package ir.talrolor.gotracker.CustomView

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import ir.talrolor.gotracker.Unit.FontCache

/**
 * TextView in the Vazir typeface (assets/fonts/vazir_light.ttf).
 */
class VazirLightTextView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    init {
        typeface = FontCache.getTypeface("fonts/vazir_light.ttf", context)
    }
}
