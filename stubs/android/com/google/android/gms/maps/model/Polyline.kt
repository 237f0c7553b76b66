/*
 * Stand-in for Polyline and PolylineOptions of Google Maps (com.google.android.gms.maps.model),
 * whose renderer needs Google Play services, which no machine here has: a polyline copies its
 * options' points, colour and width, and remove() takes it off its map's polylines.
 */
package com.google.android.gms.maps.model

import android.graphics.Color
import com.google.android.gms.maps.GoogleMap

class Polyline internal constructor(private val map: GoogleMap, options: PolylineOptions) {
    var points: MutableList<LatLng> = ArrayList(options.points)
    val color: Int = options.color
    val width: Float = options.width
    var zIndex: Float = 0f

    fun remove() {
        map.polylines.remove(this)
    }
}

class PolylineOptions {
    val points = ArrayList<LatLng>()
    var color = Color.BLACK
        private set
    var width = 10f
        private set

    fun add(point: LatLng) = apply { points.add(point) }
    fun addAll(points: Iterable<LatLng>) = apply { this.points.addAll(points) }
    fun color(color: Int) = apply { this.color = color }
    fun width(width: Float) = apply { this.width = width }
}
