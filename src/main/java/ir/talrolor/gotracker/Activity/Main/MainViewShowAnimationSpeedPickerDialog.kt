/*
 * Shows min plus value times total, truncated, in the bubble: min 1, total 9, value 0.5 gives 5.
 */
package ir.talrolor.gotracker.Activity.Main

import com.ramotion.fluidslider.FluidSlider

internal class MainViewShowAnimationSpeedPickerDialog(
    private val slider: FluidSlider,
    private val min: Int,
    private val total: Int
): (Float) -> Unit {
    override operator fun invoke(value: Float) {
        slider.bubbleText = (min + (total * value).toInt()).toString()
    }
}
