/*
 * Stand-in for CameraUpdate and CameraUpdateFactory of Google Maps (com.google.android.gms.maps),
 * whose renderer needs Google Play services, which no machine here has: an update turns the current
 * camera position into the new one. newLatLngBounds has no map size to fit into, so it fits the
 * bounds into one 256-px tile: the zoom at which the larger span (in degrees of longitude) fills
 * 360 / 2^zoom; padding is not applied. The map clamps the zoom to its preferences.
 */
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import kotlin.math.log2
import kotlin.math.max

class CameraUpdate internal constructor(internal val transform: (CameraPosition) -> CameraPosition)

object CameraUpdateFactory {
    fun newCameraPosition(position: CameraPosition) = CameraUpdate { position }

    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate { CameraPosition(latLng, zoom, it.tilt, it.bearing) }

    @Suppress("UNUSED_PARAMETER")
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int) = CameraUpdate {
        val span = max(bounds.northeast.longitude - bounds.southwest.longitude, 2 * (bounds.northeast.latitude - bounds.southwest.latitude))
        // A single point has no span: the infinite zoom is clamped to the map's maximum.
        CameraPosition(bounds.center, log2(360 / span).toFloat(), 0f, 0f)
    }
}
