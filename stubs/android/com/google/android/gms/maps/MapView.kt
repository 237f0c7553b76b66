/*
 * Stand-in for MapView and OnMapReadyCallback of Google Maps (com.google.android.gms.maps), whose
 * renderer needs Google Play services, which no machine here has: a plain view that owns one
 * GoogleMap (the stand-in in GoogleMap.kt, which keeps what is put on the map) and hands it out
 * through getMapAsync, posted to the main thread as the real one is. Its lifecycle members, which
 * the real view needs forwarded from its Activity, do nothing here.
 */
package com.google.android.gms.maps

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /** The map of this view, the one getMapAsync hands out (a test reads it here). */
    val map = GoogleMap()

    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }

    fun onCreate(savedInstanceState: Bundle?) {}
    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun onStop() {}
    fun onDestroy() {}
    fun onSaveInstanceState(outState: Bundle) {}
    fun onLowMemory() {}
}
