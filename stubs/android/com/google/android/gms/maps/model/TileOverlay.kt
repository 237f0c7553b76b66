/*
 * Stand-in for TileOverlay, TileOverlayOptions and UrlTileProvider of Google Maps
 * (com.google.android.gms.maps.model), whose renderer needs Google Play services, which no machine
 * here has: an overlay keeps its tile provider (getTileUrl gives the address of a tile) until
 * remove() takes it off its map's tile overlays. Nothing fetches tiles.
 */
package com.google.android.gms.maps.model

import com.google.android.gms.maps.GoogleMap
import java.net.URL

abstract class UrlTileProvider(val width: Int, val height: Int) {
    abstract fun getTileUrl(x: Int, y: Int, zoom: Int): URL?
}

class TileOverlayOptions {
    var tileProvider: UrlTileProvider? = null
        private set

    fun tileProvider(tileProvider: UrlTileProvider) = apply { this.tileProvider = tileProvider }
}

class TileOverlay internal constructor(private val map: GoogleMap, options: TileOverlayOptions) {
    val tileProvider: UrlTileProvider? = options.tileProvider

    fun remove() {
        map.tileOverlays.remove(this)
    }
}
