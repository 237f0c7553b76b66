/*
 * Plays back a recorded track on a Google map by moving a flat marker from each point in
 * markerModels to the next, and can draw the path behind it. startAnimation adds the marker and
 * turns the camera toward the first segment. When that camera move finishes, the Handler starts
 * posting run(), which moves the marker about every 16 ms over a duration set by segment distance
 * times animationSpeedRate. At the end of each segment, run moves currentIndex on, recomputes the
 * begin and end points and the timing, and pans the camera. After the last segment it removes the
 * marker and the polylines, applies cameraUpdate and tells MainView that playback stopped.
 */
package ir.talrolor.gotracker.Activity.Main

import android.graphics.BitmapFactory
import android.location.Location
import android.os.Handler
import android.os.SystemClock
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.MapIcon

class Animator(private val mainView: MainView, private val googleMap: GoogleMap, private val markerModels: List<Marker>, private val cameraUpdate: CameraUpdate, private val tracer: TracerModel, private val animationSpeedRate:Double)
    : Runnable {
    private var trackingMarker: Marker? = null
    private var beginLatLng: LatLng? = null
    private var endLatLng: LatLng? = null
    private var showPolyline: Boolean = false
    private val interpolator = LinearInterpolator()
    private var tilt = 0f
    /**
     * ANIMATE_SPEEED is how long one segment's move takes, in milliseconds. ANIMATE_SPEEED_TURN is
     * the camera animation duration. Both defaults apply only when there are fewer than two
     * markers.
     */
    private var ANIMATE_SPEEED = 3000
    private var ANIMATE_SPEEED_TURN = 2000
    private var BEARING_OFFSET = 40
    /**
     * run reposts itself through this Handler, and stop cancels it here.
     */
    private val mHandler = Handler()
    private var polyLine: Polyline? = null
    private val polylines: ArrayList<Polyline> = ArrayList()
    private var rectOptions: PolylineOptions = PolylineOptions().width(10f).color(ContextCompat.getColor(mainView.activity, R.color.colorAccent))
    /**
     * currentIndex is the index of the current segment's start marker. reset sets it to 0 before
     * the first frame, so the initial 5 is never used.
     */
    private var currentIndex = 5
    var start = SystemClock.uptimeMillis()
    private var zoom = 15.5f
    private var upward = true

    init {
        // Derive the initial animation durations from the first segment
        if (markerModels.size > 1) {
            // Example: a 200 m first segment with rate 15 gives 3000 ms for the move and 1980 ms
            // for the camera turn.
            ANIMATE_SPEEED = getAnimationSpeed(markerModels[0].position, markerModels[1].position, animationSpeedRate)
            ANIMATE_SPEEED_TURN = (ANIMATE_SPEEED * 0.66).toInt()
            // Very short segments truncate to 0. The camera duration is kept at 1 ms or more
            // because animateCamera rejects a non-positive duration.
            if (ANIMATE_SPEEED_TURN == 0)
                ANIMATE_SPEEED_TURN = 1
        }
    }

    fun getPolylines(): ArrayList<Polyline> {
        return polylines
    }

    /**
     * Restarts the frame clock and points the segment at markers 0 and 1, so at least two markers
     * must exist.
     */
    private fun reset() {
        start = SystemClock.uptimeMillis()
        currentIndex = 0
        endLatLng = getEndLatLng()
        beginLatLng = getBeginLatLng()
    }

    fun stop() {
        // Requires startAnimation to have created the marker, which it does for two markers or more.
        trackingMarker!!.remove()
        // Cancelling the pending frames keeps run from touching the marker after it is removed.
        mHandler.removeCallbacks(this)
        reset()
        mainView.setAnimating(false)
    }

    private fun initialize(showPolyLine: Boolean) {
        reset()
        showPolyline = showPolyLine

        if (showPolyLine) {
            polyLine = initializePolyLine()
            polyLine!!.zIndex=1000f
        }
        // Needs at least two markers; startAnimation only gets here with two or more.
        val firstPosition : LatLng = markerModels[0].position
        val secondPosition : LatLng = markerModels[1].position
        setupCameraPositionForMovement(firstPosition, secondPosition)
    }


    private fun setupCameraPositionForMovement(markerPos: LatLng, secondPos: LatLng) {

        val bearing = bearingBetweenLatLng(markerPos, secondPos)
        // Motorcycle and personal trackers get a 110 px icon, and all others get 90 px. The anchor
        // is centred and the marker is flat, so rotation turns it on the map.
        trackingMarker = if (tracer.usage.code=="motorcycle" || tracer.usage.code=="personal") {
            googleMap.addMarker(
                MarkerOptions().position(markerPos).title(tracer.title)
                    .icon(
                    BitmapDescriptorFactory.fromBitmap(
                        MapIcon.resizeMapIcons(
                            BitmapFactory.decodeResource(mainView.activity.resources, MapIcon.getMarkerIcon(tracer.usage.code,"green")),
                            110,
                            110
                        )
                    )
                ).anchor(0.5f, 0.5f)
                    .flat(true))
        } else {
            googleMap.addMarker(MarkerOptions().position(markerPos).title(tracer.title)
                .icon(
                BitmapDescriptorFactory.fromBitmap(
                    MapIcon.resizeMapIcons(
                        BitmapFactory.decodeResource(mainView.activity.resources, MapIcon.getMarkerIcon(tracer.usage.code,"green")),
                        90,
                        90
                    )
                )
            ).anchor(0.5f, 0.5f)
                .flat(true))
        }
        mainView.changeTraceContent(markerModels[0])

        // Keeps the user's zoom when it is 16 or closer, otherwise zooms in to 16.
        val cameraPosition = CameraPosition.Builder()
            .target(markerPos)
            .bearing(bearing + BEARING_OFFSET)
            .tilt(tilt)
            .zoom(if(googleMap.cameraPosition.zoom >=16) googleMap.cameraPosition.zoom else 16f)
            .build()

        googleMap.animateCamera(
            CameraUpdateFactory.newCameraPosition(cameraPosition),
            ANIMATE_SPEEED_TURN,
            object : GoogleMap.CancelableCallback {
                // Frames start only after the camera turn ends. reset here makes elapsed time
                // count from this moment. A cancelled turn never starts playback.
                override fun onFinish() {
                    println("finished camera")
                    reset()
                    mHandler.post(this@Animator)
                }

                override fun onCancel() {
                    println("cancelling camera")
                }
            }
        )
    }

    private fun initializePolyLine(): Polyline {
        rectOptions.add(markerModels[0].position)
        val mPolyline = googleMap.addPolyline(rectOptions)
        mPolyline.zIndex=1000f
        polylines.add(mPolyline)
        return mPolyline
    }

    /**
     * The points list has to be assigned back for the polyline to redraw with the new vertex.
     */
    private fun updatePolyLine(latLng: LatLng) {
        val points = polyLine!!.points
        points.add(latLng)
        polyLine!!.points = points
    }

    private fun stopAnimation() {
        stop()
    }

    fun startAnimation(showPolyLine: Boolean) {
        mainView.setAnimating(true)
        if (markerModels.size > 1) {
            initialize(showPolyLine)
        }
    }

    /**
     * t is elapsed time over segment duration. Example: 1500 ms into a 3000 ms segment gives t =
     * 0.5, so the marker sits at the midpoint. A zero-length segment has a zero duration, which
     * makes t NaN or infinite. The marker update is then skipped, and the t < 1 test fails, so the
     * segment ends at once.
     */
    override fun run() {
        val elapsed = SystemClock.uptimeMillis() - start
        val t = interpolator.getInterpolation(elapsed.toFloat() / ANIMATE_SPEEED.toFloat()).toDouble()
        val lat = t * endLatLng!!.latitude + (1 - t) * beginLatLng!!.latitude
        val lng = t * endLatLng!!.longitude + (1 - t) * beginLatLng!!.longitude
        val newPosition = LatLng(lat, lng)
        if (!newPosition.latitude.isNaN() || !newPosition.longitude.isNaN()) {
            trackingMarker!!.position = newPosition
            trackingMarker!!.rotation = bearingBetweenLatLng(beginLatLng!!, endLatLng!!)
            if (showPolyline) {
                updatePolyLine(newPosition)
            }
        }

        if (t < 1) {
            mHandler.postDelayed(this, 16)
        } else {
            // Shows details for the marker the tracker has just reached.
            mainView.changeTraceContent(markerModels[currentIndex+1])

            // Another segment exists while currentIndex < size - 2. Example: with 4 markers,
            // segments start at 0, 1 and 2. Reaching the end at index 2 takes the else branch and
            // ends playback.
            if (currentIndex < markerModels.size - 2) {
                currentIndex++
                ANIMATE_SPEEED = getAnimationSpeed(getBeginLatLng()!!, getEndLatLng()!!,animationSpeedRate)
                ANIMATE_SPEEED_TURN = (ANIMATE_SPEEED * 0.66).toInt()
                if(ANIMATE_SPEEED_TURN == 0)
                    ANIMATE_SPEEED_TURN = 1
                endLatLng = getEndLatLng()
                beginLatLng = getBeginLatLng()
                start = SystemClock.uptimeMillis()

                val bearing = bearingBetweenLatLng(getBeginLatLng()!!, getEndLatLng()!!)

                // Points the camera at the segment's end, 40 degrees off the travel bearing, at
                // the current zoom.
                val cameraPosition = CameraPosition.Builder()
                    .target(getEndLatLng()!!)
                    .bearing(bearing + BEARING_OFFSET)
                    .tilt(tilt)
                    .zoom(googleMap.cameraPosition.zoom)
                    .build()
                mainView.setCountOfAlreadyPath(mainView.countOfAlreadyPath+1)

                googleMap.animateCamera(
                    CameraUpdateFactory.newCameraPosition(cameraPosition),
                    ANIMATE_SPEEED_TURN,
                    object : GoogleMap.CancelableCallback {
                        override fun onFinish() {

                        }

                        override fun onCancel() {

                        }
                    }
                )
                // The clock restarts after the camera call, so the next segment is timed from
                // here.
                start = SystemClock.uptimeMillis()
                mHandler.postDelayed(this, 16)
            } else {
                // stopAnimation goes through stop. That removes the marker, cancels frames and
                // resets currentIndex to 0, so this increment does not last.
                currentIndex++

                stopAnimation()
                mainView.setPlay(false)
                googleMap.animateCamera(cameraUpdate)
                mainView.setAnimating(false)

                for (polyline in polylines){
                    polyline.remove()
                }
                mainView.changeTraceContent(null)
            }
        }
    }

    private fun getEndLatLng(): LatLng? {
        return if (markerModels.isNotEmpty()) markerModels[currentIndex + 1].position else null
    }

    private fun getEndCourse(): Float? {
        return if (markerModels.isNotEmpty()) markerModels[currentIndex + 1].rotation else null
    }

    private fun getBeginLatLng(): LatLng? {
        return if (markerModels.isNotEmpty()) markerModels[currentIndex].position else null
    }

    /**
     * Each call tilts the camera one degree toward 90 and then back toward 0, with zoom moving
     * 0.01 the opposite way.
     */
    private fun adjustCameraPosition() {
        if (upward) {
            if (tilt < 90) {
                tilt++
                zoom -= 0.01f
            } else {
                upward = false
            }
        } else {
            if (tilt > 0) {
                tilt--
                zoom += 0.01f
            } else {
                upward = true
            }
        }
    }

    /**
     * Location.bearingTo gives degrees east of true north, in the range -180 to 180.
     */
    private fun bearingBetweenLatLng(begin: LatLng, end: LatLng): Float {
        return convertLatLngToLocation(begin).bearingTo(convertLatLngToLocation(end))
    }

    private fun convertLatLngToLocation(latLng: LatLng): Location {
        val location = Location("someLoc")
        location.latitude = latLng.latitude
        location.longitude = latLng.longitude
        return location
    }

    private fun getDistance(firstLatLng: LatLng, secondLatLng: LatLng): Float {
        return convertLatLngToLocation(firstLatLng).distanceTo(convertLatLngToLocation(secondLatLng))
    }

    /**
     * Distance in metres times the rate, truncated to whole milliseconds.
     */
    private fun getAnimationSpeed(firstLatLng: LatLng, secondLatLng: LatLng,speedRate:Double): Int {
        return (getDistance(firstLatLng, secondLatLng) * speedRate).toInt()
    }
}
