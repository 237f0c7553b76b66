/*
 * Maps a tracked item's kind and status color to a marker drawable, and rescales bitmaps for map
 * markers. getMarkerIcon matches the usage code first and then the color inside that branch, and
 * falls back to a single default drawable for any pair it does not list.
 */
package ir.talrolor.gotracker.Unit

import android.graphics.Bitmap
import ir.talrolor.gotracker.R

object MapIcon {

    /**
     * Scales to exactly the given width and height, so the aspect ratio is not kept. Passing false
     * turns off bilinear filtering, so pixels are sampled without smoothing.
     */
    fun resizeMapIcons(imageBitmap: Bitmap, width: Int, height: Int): Bitmap {
        return Bitmap.createScaledBitmap(imageBitmap, width, height, false)
    }

    /**
     * Matches are exact and case-sensitive. For example, ("car", "green") returns
     * marker_car_green. ("car", "blue") matches no inner branch, leaves the outer when and returns
     * marker_defult, and any unknown usage code does the same.
     */
    fun getMarkerIcon(usageCode: String, dataColor: String): Int {
        when (usageCode) {
            "animal" -> {
                // In every kind, "orange" selects the drawable whose name ends in _yellow, and
                // red, gray and green select the drawables of the same name.
                when (dataColor) {
                    "orange" -> return R.drawable.marker_animal_yellow
                    "red" -> return R.drawable.marker_animal_red
                    "gray" -> return R.drawable.marker_animal_gray
                    "green" -> return R.drawable.marker_animal_green
                }
            }
            "object" -> {
                when (dataColor) {
                    "orange" -> return R.drawable.marker_object_yellow
                    "red" -> return R.drawable.marker_object_red
                    "gray" -> return R.drawable.marker_object_gray
                    "green" -> return R.drawable.marker_object_green
                }
            }
            "bus" -> {
                when (dataColor) {
                    "orange" -> return R.drawable.marker_bus_yellow
                    "red" -> return R.drawable.marker_bus_red
                    "gray" -> return R.drawable.marker_bus_gray
                    "green" -> return R.drawable.marker_bus_green
                }
            }
            "car" -> {
                when (dataColor) {
                    "orange" -> return R.drawable.marker_car_yellow
                    "red" -> return R.drawable.marker_car_red
                    "gray" -> return R.drawable.marker_car_gray
                    "green" -> return R.drawable.marker_car_green
                }
            }
            "truck" -> {
                when (dataColor) {
                    "orange" -> return R.drawable.marker_truck_yellow
                    "red" -> return R.drawable.marker_truck_red
                    "gray" -> return R.drawable.marker_truck_gray
                    "green" -> return R.drawable.marker_truck_green
                }
            }
            "motorcycle" -> {
                when (dataColor) {
                    "orange" -> return R.drawable.marker_motorcycle_yellow
                    "red" -> return R.drawable.marker_motorcycle_red
                    "gray" -> return R.drawable.marker_motorcycle_gray
                    "green" -> return R.drawable.marker_motorcycle_green
                }
            }
            "personal" -> {
                // The "personal" code uses the character drawables.
                when (dataColor) {
                    "orange" -> return R.drawable.marker_character_yellow
                    "red" -> return R.drawable.marker_character_red
                    "gray" -> return R.drawable.marker_character_gray
                    "green" -> return R.drawable.marker_character_green
                }
            }
        }
        // Reached only when no inner branch returned, whether the usage code or the color was
        // unknown.
        return R.drawable.marker_defult
    }
}
