/*
 * Stand-in for Marker, MarkerOptions, BitmapDescriptor and BitmapDescriptorFactory of Google Maps
 * (com.google.android.gms.maps.model), whose renderer needs Google Play services, which no machine
 * here has: a marker keeps what its options and later calls set (position, rotation, icon,
 * visibility, tag, title) and remove() takes it off its map's markers.
 */
package com.google.android.gms.maps.model

import android.graphics.Bitmap
import com.google.android.gms.maps.GoogleMap

class Marker internal constructor(private val map: GoogleMap, options: MarkerOptions) {
    var position: LatLng = options.position
    var rotation: Float = options.rotation
    var isVisible: Boolean = options.visible
    var title: String? = options.title
    var tag: Any? = null
    private var iconDescriptor: BitmapDescriptor? = options.icon
    /** The icon last set (the real Marker only sets it). */
    val icon: BitmapDescriptor? get() = iconDescriptor

    fun setIcon(icon: BitmapDescriptor?) {
        iconDescriptor = icon
    }

    fun remove() {
        map.markers.remove(this)
    }
}

class MarkerOptions {
    var position = LatLng(0.0, 0.0)
        private set
    var title: String? = null
        private set
    var icon: BitmapDescriptor? = null
        private set
    var rotation = 0f
        private set
    var visible = true
        private set
    var flat = false
        private set
    var anchorU = 0.5f
        private set
    var anchorV = 1f
        private set

    fun position(position: LatLng) = apply { this.position = position }
    fun title(title: String?) = apply { this.title = title }
    fun icon(icon: BitmapDescriptor?) = apply { this.icon = icon }
    fun rotation(rotation: Float) = apply { this.rotation = rotation }
    fun visible(visible: Boolean) = apply { this.visible = visible }
    fun flat(flat: Boolean) = apply { this.flat = flat }
    fun anchor(u: Float, v: Float) = apply { anchorU = u; anchorV = v }
}

class BitmapDescriptor internal constructor(val bitmap: Bitmap)

object BitmapDescriptorFactory {
    fun fromBitmap(image: Bitmap) = BitmapDescriptor(image)
}
