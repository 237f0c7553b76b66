/*
 * Stand-in for GoogleMap of Google Maps (com.google.android.gms.maps), whose renderer needs Google
 * Play services, which no machine here has: keeps what is on the map (markers, polylines, tile
 * overlays, in the order added, until removed), the camera, the map type, the traffic flag and the
 * maximum zoom preference. A camera update takes effect at once; an animation's callback finishes
 * on the main looper after its duration, unless a later camera move cancels it first (as on the
 * real map). performMarkerClick / performMapClick hand a click to the listener set, as a tap would.
 */
package com.google.android.gms.maps

import android.os.Handler
import android.os.Looper
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions

class GoogleMap {
    val markers = ArrayList<Marker>()
    val polylines = ArrayList<Polyline>()
    val tileOverlays = ArrayList<TileOverlay>()

    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), MIN_ZOOM, 0f, 0f)
        private set
    var mapType = MAP_TYPE_NORMAL
    var isTrafficEnabled = false

    private var maxZoom = MAX_ZOOM
    val maxZoomPreference: Float get() = maxZoom

    private var markerClickListener: OnMarkerClickListener? = null
    private var mapClickListener: OnMapClickListener? = null
    private var pendingCallback: CancelableCallback? = null
    private val handler = Handler(Looper.getMainLooper())

    fun addMarker(options: MarkerOptions): Marker = Marker(this, options).also { markers.add(it) }

    fun addPolyline(options: PolylineOptions): Polyline = Polyline(this, options).also { polylines.add(it) }

    fun addTileOverlay(options: TileOverlayOptions): TileOverlay = TileOverlay(this, options).also { tileOverlays.add(it) }

    fun setMaxZoomPreference(zoom: Float) {
        maxZoom = zoom.coerceIn(MIN_ZOOM, MAX_ZOOM)
        cameraPosition = clamped(cameraPosition)
    }

    fun moveCamera(update: CameraUpdate) {
        pendingCallback?.let { pendingCallback = null; it.onCancel() }
        cameraPosition = clamped(update.transform(cameraPosition))
    }

    fun animateCamera(update: CameraUpdate) = animateCamera(update, 0, null)

    fun animateCamera(update: CameraUpdate, durationMs: Int, callback: CancelableCallback?) {
        moveCamera(update)
        if (callback == null) return
        pendingCallback = callback
        handler.postDelayed({
            if (pendingCallback === callback) {
                pendingCallback = null
                callback.onFinish()
            }
        }, durationMs.toLong())
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        markerClickListener = listener
    }

    fun setOnMapClickListener(listener: OnMapClickListener?) {
        mapClickListener = listener
    }

    /** A tap on the marker: true if the listener consumed it. */
    fun performMarkerClick(marker: Marker): Boolean = markerClickListener?.onMarkerClick(marker) ?: false

    /** A tap on the map at latLng. */
    fun performMapClick(latLng: LatLng) {
        mapClickListener?.onMapClick(latLng)
    }

    private fun clamped(position: CameraPosition) =
        CameraPosition(position.target, position.zoom.coerceIn(MIN_ZOOM, maxZoom), position.tilt, position.bearing)

    interface CancelableCallback {
        fun onFinish()
        fun onCancel()
    }

    fun interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    fun interface OnMapClickListener {
        fun onMapClick(latLng: LatLng)
    }

    companion object {
        const val MAP_TYPE_NONE = 0
        const val MAP_TYPE_NORMAL = 1
        const val MAP_TYPE_SATELLITE = 2
        const val MAP_TYPE_HYBRID = 4
        private const val MIN_ZOOM = 2f
        private const val MAX_ZOOM = 21f
    }
}
