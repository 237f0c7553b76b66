/*
 * Stand-in for FluidSlider (com.ramotion.fluidslider), which no registry serves: a row of a start
 * text, a platform SeekBar (0..1000), a bubble text and an end text. position is 0..1; setting it,
 * or moving the SeekBar, calls positionListener with the new position.
 */
package com.ramotion.fluidslider

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import kotlin.math.roundToInt

/**
 * The position setter moves the 1000-step SeekBar, whose callback then sees progress equal to the
 * rounded position and skips it, so positionListener fires once per set (0.3337 gives 334 both
 * times).
 */
class FluidSlider @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val startView = TextView(context)
    private val seekBar = SeekBar(context)
    private val bubbleView = TextView(context)
    private val endView = TextView(context)

    var positionListener: ((Float) -> Unit)? = null

    var position: Float = 0.5f
        set(value) {
            field = value.coerceIn(0f, 1f)
            seekBar.progress = (field * MAX).roundToInt()
            positionListener?.invoke(field)
        }

    var bubbleText: String?
        get() = bubbleView.text?.toString()
        set(value) { bubbleView.text = value }

    var startText: String?
        get() = startView.text?.toString()
        set(value) { startView.text = value }

    var endText: String?
        get() = endView.text?.toString()
        set(value) { endView.text = value }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        seekBar.max = MAX
        seekBar.progress = (position * MAX).roundToInt()
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                if (progress != (position * MAX).roundToInt()) position = progress.toFloat() / MAX
            }

            override fun onStartTrackingTouch(bar: SeekBar) {}
            override fun onStopTrackingTouch(bar: SeekBar) {}
        })
        addView(startView)
        addView(seekBar, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(bubbleView)
        addView(endView)
    }

    private companion object {
        const val MAX = 1000
    }
}
