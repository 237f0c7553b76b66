/*
 * Draws the tracers on a Google map, moves them as live updates arrive, and forwards menu and
 * tracer actions to the presenter through OnViewActionListener. Every tappable view carries a
 * ClickedItemType tag, and onClick dispatches on that tag. Panels open and close through
 * togglePanel and refreshBackViewManager, and backViewState records which one is visible. The
 * socket thread reaches the map only through runOnUiThread or the copy-on-write traceMarkers list.
 * A location report becomes route markers and a polyline; playing it hands a copy of those markers
 * to an Animator, which clearRoute, Back and detaching from the window stop.
 */
package ir.talrolor.gotracker.Activity.Main

import android.app.Activity
import android.app.Dialog
import android.app.TimePickerDialog
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Spinner

import androidx.core.content.ContextCompat

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.android.gms.maps.model.UrlTileProvider
import com.ramotion.fluidslider.FluidSlider

import ir.hamsaa.persiandatepicker.Listener
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog
import ir.hamsaa.persiandatepicker.util.PersianCalendar
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.Adapter.HomeFragmentTracerListAdapter
import ir.talrolor.gotracker.Adapter.MapsListAdapter
import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.CustomView.VazirCheckBox
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.DataModel.CheckLocationReportResponse
import ir.talrolor.gotracker.DataModel.HomeTracerListModel
import ir.talrolor.gotracker.DataModel.MapItemModel
import ir.talrolor.gotracker.DataModel.TraceModel
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.MapIcon
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper
import ir.talrolor.gotracker.Unit.TimeServices

import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The main map: tracers as markers, the tracer list and details, the map chooser, the menu, and a
 * reported route with its playback. Which panel is open is the back state (see
 * refreshBackViewManager); Back closes it.
 */
class MainView(val activity: Activity) : BaseView(activity), View.OnClickListener {

    /**
     * Must be set through setPresenter before any click or the map callback reads it.
     */
    private lateinit var presenter: MainPresenter
    /**
     * Assigned only in the getMapAsync callback; every method that touches the map assumes that
     * callback has already run.
     */
    private lateinit var googleMap: GoogleMap
    /**
     * The tile layer of the chosen map, or null for the built-in map types; changeMap removes it
     * before adding the next, so at most one overlay is shown.
     */
    private var tileOverlay: TileOverlay? = null
    /**
     * One of the STATE_ values; togglePanel and onBackPressed read it to decide what a tap or Back
     * closes.
     */
    private var backViewState = STATE_BASE

    /**
     * The list last given to addTracerOnMap; the report dialog's spinner and the lookups by id use
     * its order and contents.
     */
    private var tracers = ArrayList<TracerModel>()
    /**
     * One marker per tracer id; addTracerMarker removes any marker it replaces.
     */
    private val tracerMarkers = HashMap<Int, Marker>()
    /**
     * The live trail of each tracer id, grown only by updates with showLivePath set and removed in
     * clearMarkers.
     */
    private val livePaths = HashMap<Int, Polyline>()
    /**
     * The tracer of the details panel; it stays set after the panel closes, so the locate, share
     * and report actions still use it.
     */
    private var selectedTracer: TracerModel? = null

    // Read from the socket thread (getRemainTracingMarkers), written on the UI thread.
    private val traceMarkers = CopyOnWriteArrayList<Marker>()
    private var routePolyline: Polyline? = null
    private var routeTracer: TracerModel? = null
    /**
     * Fits the camera to the whole route; kept so stopAnimation can return the camera there.
     */
    private var routeCameraUpdate: CameraUpdate? = null
    /**
     * The report's maximum speed, shown in the route info line.
     */
    private var routeMaxSpeed = 0
    private var animator: Animator? = null
    /**
     * Decides whether PLAY starts or stops playback and whether stopAnimation must stop the
     * Animator.
     */
    private var animationRunning = false
    private var alreadyPathCount = 0
    /**
     * Starts at 1 + 9 / 2 = 5 in integer arithmetic, the middle of 1..10, which gives an Animator
     * rate of 20.0 / 5 = 4.0.
     */
    private var animationSpeed = ANIMATION_SPEED_MIN + ANIMATION_SPEED_TOTAL / 2

    /**
     * One entry per MAPS item in the same order, so list positions and MAPS indices match; the
     * status flag marks the current map.
     */
    private val mapItems = ArrayList(MAPS.map { MapItemModel(it.first, false) })
    private val mapsListAdapter = MapsListAdapter(mapItems)
    private val homeTracerList = ArrayList<HomeTracerListModel>()
    /**
     * Assigned in init once the list view exists.
     */
    private val tracerListAdapter: HomeFragmentTracerListAdapter

    /** The map; MainActivity passes its lifecycle on to it, as the Maps library asks. */
    val mapView: MapView get() = findViewById(R.id.mapView)

    /** Playback segments passed so far; Animator counts them up through setCountOfAlreadyPath. */
    val countOfAlreadyPath: Int get() = alreadyPathCount

    init {
        // Inflates the layout into this view so the findViewById calls below find its children.
        View.inflate(context, R.layout.activity_main, this)

        // Each view's tag is its action, so the single onClick handler can tell the views apart.
        for ((id, type) in listOf(
            R.id.textView_menu to ClickedItemType.MENU,
            R.id.textView_maps to ClickedItemType.MAPS,
            R.id.textView_tracers to ClickedItemType.TRACERS,
            R.id.textView_profile to ClickedItemType.PROFILE,
            R.id.textView_tracersList to ClickedItemType.TRACERS_LIST,
            R.id.textView_notifications to ClickedItemType.NOTIFICATIONS,
            R.id.textView_services to ClickedItemType.SERVICES,
            R.id.textView_invoices to ClickedItemType.INVOICES,
            R.id.textView_settings to ClickedItemType.SETTINGS,
            R.id.textView_about to ClickedItemType.ABOUT,
            R.id.textView_payment to ClickedItemType.PAYMENT,
            R.id.textView_adminWhatsApp to ClickedItemType.ADMIN_WHATSAPP,
            R.id.textView_adminTelegram to ClickedItemType.ADMIN_TELEGRAM,
            R.id.textView_codes to ClickedItemType.CODES,
            R.id.textView_refresh to ClickedItemType.REFRESH,
            R.id.textView_logout to ClickedItemType.LOGOUT,
            R.id.textView_meToCar to ClickedItemType.ME_TO_CAR,
            R.id.textView_shareLocation to ClickedItemType.SHARE_LOCATION,
            R.id.textView_routeReport to ClickedItemType.ROUTE_REPORT,
            R.id.textView_play to ClickedItemType.PLAY,
            R.id.textView_animationSpeed to ClickedItemType.ANIMATION_SPEED,
            R.id.textView_routeBack to ClickedItemType.ROUTE_BACK
        )) {
            findViewById<View>(id).tag = type
            findViewById<View>(id).setOnClickListener(this)
        }

        findViewById<ListView>(R.id.listView_maps).adapter = mapsListAdapter
        // Choosing a map also closes the list, returning to the route if one is shown.
        findViewById<ListView>(R.id.listView_maps).setOnItemClickListener { _, _, position, _ ->
            changeMap(position)
            refreshBackViewManager(baseState())
        }
        // The adapter shares homeTracerList, which addTracerOnMap refills before notifying it.
        tracerListAdapter = HomeFragmentTracerListAdapter(activity, this, homeTracerList)
        findViewById<ListView>(R.id.listView_tracers).adapter = tracerListAdapter

        // Posted, so it runs after MainActivity has set the presenter.
        mapView.getMapAsync { map ->
            googleMap = map
            // Tracer markers carry their TracerModel in the tag and route markers their
            // TraceModel, so the tag's type picks the action; returning true consumes the click so
            // the map skips its default marker behaviour.
            map.setOnMarkerClickListener { marker ->
                when (val tag = marker.tag) {
                    is TracerModel -> showTracerDetails(tag)
                    is TraceModel -> changeTraceContent(marker)
                }
                true
            }
            // A tap on empty map closes any open panel.
            map.setOnMapClickListener { refreshBackViewManager(baseState()) }
            // Lets the presenter start drawing only once googleMap is assigned.
            presenter.onMapReady()
        }
    }

    fun setPresenter(presenter: MainPresenter) {
        this.presenter = presenter
    }

    override fun onClick(v: View?) {
        // Every registered view has a ClickedItemType tag, set in init.
        val type = v?.tag as ClickedItemType
        // Menu entries and tracer actions close the open panel first.
        if (type !in listOf(ClickedItemType.MENU, ClickedItemType.MAPS, ClickedItemType.TRACERS,
                ClickedItemType.PLAY, ClickedItemType.ANIMATION_SPEED, ClickedItemType.ROUTE_BACK)) {
            // The panel toggles are left out because closing first would make togglePanel always
            // see the base state and always open; the playback controls are left out so the route
            // panel stays up.
            refreshBackViewManager(baseState())
        }
        // The presenter is the listener, so each action below is a call into MainPresenter.
        val listener: OnViewActionListener = presenter
        when (type) {
            ClickedItemType.MENU -> togglePanel(STATE_MENU)
            ClickedItemType.MAPS -> togglePanel(STATE_MAPS)
            ClickedItemType.TRACERS -> togglePanel(STATE_TRACERS)
            ClickedItemType.PROFILE -> listener.onProfile()
            ClickedItemType.TRACERS_LIST -> listener.onTracers()
            ClickedItemType.NOTIFICATIONS -> listener.onNotifications()
            ClickedItemType.SERVICES -> listener.onServices()
            ClickedItemType.INVOICES -> listener.onInvoices()
            ClickedItemType.SETTINGS -> listener.onSettings()
            ClickedItemType.ABOUT -> listener.onAbout()
            ClickedItemType.PAYMENT -> listener.onPayment()
            ClickedItemType.ADMIN_WHATSAPP -> listener.onAdminWhatsApp()
            ClickedItemType.ADMIN_TELEGRAM -> listener.onAdminTelegramApp()
            ClickedItemType.CODES -> listener.onCodesClick()
            ClickedItemType.REFRESH -> listener.onRefresh()
            ClickedItemType.LOGOUT -> showLogoutDialog()
            // Both values are null when no tracer has been selected yet; the listener receives
            // them as they are.
            ClickedItemType.ME_TO_CAR -> listener.onMeToCar(selectedTracer?.lastLat, selectedTracer?.lastLng)
            ClickedItemType.SHARE_LOCATION -> listener.onShareTracerLocation(selectedTracer?.lastLat, selectedTracer?.lastLng)
            // Without a selected tracer the tap does nothing.
            ClickedItemType.ROUTE_REPORT -> selectedTracer?.let { showLocationReportDialog(it) }
            // PLAY toggles on animationRunning; the button text follows through setPlay.
            ClickedItemType.PLAY -> if (animationRunning) stopAnimation() else startAnimation()
            ClickedItemType.ANIMATION_SPEED -> showAnimationSpeedPickerDialog()
            // Acts like the Back key; the returned flag is not needed here.
            ClickedItemType.ROUTE_BACK -> onBackPressed()
        }
    }

    /**
     * True when Back closed something: an open panel, or the route with its playback. False in
     * the base state, where MainActivity's double press exits.
     */
    fun onBackPressed(): Boolean {
        // Example: details opened over a shown route close back to the route state and keep the
        // route; Back again clears the route and goes to the base state.
        when (backViewState) {
            STATE_BASE -> return false
            STATE_ROUTE -> {
                clearRoute()
                refreshBackViewManager(STATE_BASE)
            }
            else -> refreshBackViewManager(baseState())
        }
        return true
    }

    /**
     * Shows the panel of the state and hides the others: 1 base (map only), 2 menu, 3 map list,
     * 4 tracer list, 5 tracer details, 6 route (playback controls).
     */
    fun refreshBackViewManager(state: Int) {
        // At most one of the five panels is visible; the base state hides them all.
        backViewState = state
        findViewById<View>(R.id.scrollView_menu).visibility = if (state == STATE_MENU) View.VISIBLE else View.GONE
        findViewById<View>(R.id.listView_maps).visibility = if (state == STATE_MAPS) View.VISIBLE else View.GONE
        findViewById<View>(R.id.listView_tracers).visibility = if (state == STATE_TRACERS) View.VISIBLE else View.GONE
        findViewById<View>(R.id.linearLayout_tracerDetails).visibility = if (state == STATE_DETAILS) View.VISIBLE else View.GONE
        findViewById<View>(R.id.linearLayout_playback).visibility = if (state == STATE_ROUTE) View.VISIBLE else View.GONE
    }

    /*
    |-----------------------------------------------------
    | Map type and zoom
    |-----------------------------------------------------
    */
    fun setDefaultMap(position: Int) {
        // Marks only the entry at position; a position outside the list leaves none marked.
        mapItems.forEachIndexed { i, item -> item.status = i == position }
        mapsListAdapter.notifyDataSetChanged()
    }

    /** position is an entry of MAPS (SettingsView's list of maps). */
    fun changeMap(position: Int) {
        // Position 1 has the same map type as position 0 and differs only by the traffic layer set
        // below.
        val (_, mapType, tileUrl) = MAPS[position]
        tileOverlay?.remove()
        tileOverlay = null
        // Tile maps use MAP_TYPE_NONE, so only the overlay's tiles are shown.
        googleMap.mapType = mapType
        googleMap.isTrafficEnabled = position == 1
        if (tileUrl != null) {
            // Each 256 px tile fills the template: zoom 12, x 2630, y 1620 on the OpenStreet entry
            // gives .../12/2630/1620.png.
            tileOverlay = googleMap.addTileOverlay(TileOverlayOptions().tileProvider(object : UrlTileProvider(256, 256) {
                override fun getTileUrl(x: Int, y: Int, zoom: Int) =
                    URL(tileUrl.replace("{z}", zoom.toString()).replace("{x}", x.toString()).replace("{y}", y.toString()))
            }))
        }
        // Keeps the map list's marks in step with the map now shown.
        setDefaultMap(position)
    }

    fun changeMapMaxZoom(maxZoom: Int) {
        // Caps how far in the user and camera moves can zoom.
        googleMap.setMaxZoomPreference(maxZoom.toFloat())
    }

    /** Fits the camera to the tracers' last known positions. */
    fun updateMapZoom() {
        // Tracers whose last position is missing or not a number are left out.
        val points = tracers.mapNotNull { latLngOf(it.lastLat, it.lastLng) }
        // Building bounds needs at least one point, so with none the camera stays where it is.
        if (points.isEmpty()) return
        val bounds = LatLngBounds.Builder()
        points.forEach { bounds.include(it) }
        // Leaves 100 px of padding around the fitted points.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100))
    }

    /*
    |-----------------------------------------------------
    | Tracers
    |-----------------------------------------------------
    */
    fun addTracerOnMap(tracers: ArrayList<TracerModel>) {
        // Replaces the list but not the markers; an id that already has a marker gets a new one
        // through addTracerMarker, which removes the old one.
        this.tracers = tracers
        homeTracerList.clear()
        for (tracer in tracers) {
            // The tracer list saves each tracer's visibility under its id.
            homeTracerList.add(HomeTracerListModel(tracer.id, tracer.title, SharedPreferenceHelper.getBoolean(tracer.id.toString(), true)))
            // A tracer without a usable position is still listed but gets no marker.
            val position = latLngOf(tracer.lastLat, tracer.lastLng) ?: continue
            // isExpired == 1 draws the tracer gray instead of in its own color.
            addTracerMarker(tracer, position, if (tracer.isExpired == 1) "gray" else tracer.dataColor)
        }
        tracerListAdapter.notifyDataSetChanged()
        // Refits the camera to all tracers after every list update.
        updateMapZoom()
    }

    fun tracerExpireTimeManager(tracers: ArrayList<TracerModel>) {
        // Shows one warning at most, however many tracers have expired.
        if (tracers.any { it.isExpired == 1 }) {
            showMessage(R.string.tracer_expire_date, TopAlert.AlertType.Warning)
        }
    }

    fun clearMarkers() {
        // The route goes first, which also stops any playback.
        clearRoute()
        tracerMarkers.values.forEach { it.remove() }
        tracerMarkers.clear()
        livePaths.values.forEach { it.remove() }
        livePaths.clear()
        // Returns to the base state, since the route is already cleared.
        refreshBackViewManager(STATE_BASE)
    }

    /** Called from the socket thread. */
    fun updateMarkerData(id: Int, lat: String?, lng: String?, course: Int, usageCode: String, dataColor: String, showLivePath: Boolean) {
        // All map changes run on the UI thread; an unusable position drops the update.
        activity.runOnUiThread {
            val position = latLngOf(lat, lng) ?: return@runOnUiThread
            val marker = tracerMarkers[id]
            // An id with no marker yet, such as a tracer that had no position, gets one now if it
            // is in the tracer list; its trail starts with the next update.
            if (marker == null) {
                tracers.find { it.id == id }?.let { addTracerMarker(it, position, dataColor) }
                return@runOnUiThread
            }
            if (showLivePath) {
                val path = livePaths[id]
                if (path == null) {
                    // The first trail segment runs from the marker's old position to the new one.
                    livePaths[id] = googleMap.addPolyline(PolylineOptions().width(6f)
                        .color(ContextCompat.getColor(activity, R.color.colorAccentOrange)).add(marker.position).add(position))
                } else {
                    // The points list is read, extended and assigned back; setting the points is
                    // what redraws the line.
                    path.points = path.points.apply { add(position) }
                }
            }
            // The marker moves only after the trail has read its old position.
            marker.position = position
            marker.rotation = course.toFloat()
            // The icon is rebuilt on each update, since usage code and color arrive with it.
            marker.setIcon(markerIcon(usageCode, dataColor))
        }
    }

    /** Route markers on the map; while there are any, live locations leave the markers alone. */
    fun getRemainTracingMarkers(): List<Marker> = traceMarkers

    fun updateMarkerVisibility(id: Int, isActive: Boolean) {
        // An id without a marker is ignored; addTracerMarker reads the same saved visibility when
        // it draws one.
        tracerMarkers[id]?.isVisible = isActive
    }

    fun onMarkerItemClick(id: Int?) {
        // A null or unknown id does nothing.
        val tracer = tracers.find { it.id == id } ?: return
        // Centres at zoom 16 on the marker; a tracer without a marker still gets its details
        // shown.
        tracerMarkers[tracer.id]?.let { googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(it.position, 16f)) }
        showTracerDetails(tracer)
    }

    /** Refreshes the details panel if it shows this tracer. */
    fun updateTracerDetailsView(tracer: TracerModel) {
        // Updates for any other tracer leave the panel as it is.
        if (selectedTracer?.id != tracer.id) return
        findViewById<VazirTextView>(R.id.textView_tracerTitle).text = tracer.title
        findViewById<VazirTextView>(R.id.textView_lastSent).text = "آخرین ارسال: ${TimeServices.isoToJalaliWithoutSec(tracer.lastSent)}"
        findViewById<VazirTextView>(R.id.textView_speed).text = "سرعت: ${tracer.lastSpeed} کیلومتر بر ساعت"
        findViewById<VazirTextView>(R.id.textView_expiresAt).text = "تاریخ انقضا: ${TimeServices.isoToJalaliJustDate(tracer.expiresAt)}"
    }

    /** Called from the socket thread: 1 connected, 0 disconnected, -1 failed. */
    fun updateToolbarTitle(status: Int) {
        activity.runOnUiThread {
            // Any status other than 1 and 0 shows the failure text.
            findViewById<View>(R.id.toolbar).findViewById<VazirTextView>(R.id.textView_title).text = when (status) {
                1 -> "متصل"
                0 -> "قطع اتصال"
                else -> "اتصال ناموفق"
            }
        }
    }

    private fun showTracerDetails(tracer: TracerModel) {
        // Set before updateTracerDetailsView, whose id check depends on it.
        selectedTracer = tracer
        updateTracerDetailsView(tracer)
        refreshBackViewManager(STATE_DETAILS)
    }

    private fun addTracerMarker(tracer: TracerModel, position: LatLng, dataColor: String) {
        // Flat markers anchored at their centre turn with the map and are rotated to the tracer's
        // last course.
        val marker = googleMap.addMarker(MarkerOptions().position(position).title(tracer.title)
            .icon(markerIcon(tracer.usage.code, dataColor)).anchor(0.5f, 0.5f).flat(true)
            .rotation(tracer.lastCourse.toFloat()).visible(SharedPreferenceHelper.getBoolean(tracer.id.toString(), true)))
        marker.tag = tracer
        // put returns the marker it replaced, which is then taken off the map, so each id keeps
        // exactly one marker.
        tracerMarkers.put(tracer.id, marker)?.remove()
    }

    /** The same sizes as Animator's marker: 110 px for motorcycle and personal, else 90 px. */
    private fun markerIcon(usageCode: String, dataColor: String, size: Int = if (usageCode == "motorcycle" || usageCode == "personal") 110 else 90): BitmapDescriptor =
        BitmapDescriptorFactory.fromBitmap(MapIcon.resizeMapIcons(
            BitmapFactory.decodeResource(activity.resources, MapIcon.getMarkerIcon(usageCode, dataColor)), size, size))

    private fun latLngOf(lat: String?, lng: String?): LatLng? {
        // Missing or unparsable text gives null: "35.7" and "51.4" give a LatLng, while "35.7" and
        // "abc" give null.
        val latitude = lat?.toDoubleOrNull() ?: return null
        val longitude = lng?.toDoubleOrNull() ?: return null
        return LatLng(latitude, longitude)
    }

    /*
    |-----------------------------------------------------
    | Route and playback
    |-----------------------------------------------------
    */
    fun addTracerRoutOnMap(data: CheckLocationReportResponse.Data, tracer: TracerModel, showMarkers: Boolean) {
        // A new report always replaces the previous route and stops its playback.
        clearRoute()
        // One 40 px orange icon is shared by all route markers.
        val icon = markerIcon(tracer.usage.code, "orange", 40)
        for (trace in data.traces) {
            // Points without a position are skipped, so the markers, line and playback use only
            // located points.
            if (trace.lat == null || trace.lng == null) continue
            // Hidden markers still count: the line, bounds and playback are all built from them.
            val marker = googleMap.addMarker(MarkerOptions().position(LatLng(trace.lat, trace.lng)).title(tracer.title)
                .icon(icon).anchor(0.5f, 0.5f).flat(true).rotation(trace.course.toFloat()).visible(showMarkers))
            // The tag lets a tap show this point through changeTraceContent.
            marker.tag = trace
            traceMarkers.add(marker)
        }
        // With nothing located, the state stays as it was and no line or camera move is made.
        if (traceMarkers.isEmpty()) {
            showMessage("در این بازه موقعیتی ثبت نشده است", TopAlert.AlertType.Warning)
            return
        }
        // The line joins the points in report order.
        routePolyline = googleMap.addPolyline(PolylineOptions().width(8f)
            .color(ContextCompat.getColor(activity, R.color.colorPrimaryDark)).addAll(traceMarkers.map { it.position }))
        val bounds = LatLngBounds.Builder()
        traceMarkers.forEach { bounds.include(it.position) }
        // Stored so playback stop can return to the fitted view.
        routeCameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds.build(), 100)
        googleMap.animateCamera(routeCameraUpdate!!)
        routeTracer = tracer
        // Set before setCountOfAlreadyPath, whose text shows it.
        routeMaxSpeed = data.maxSpeed
        setCountOfAlreadyPath(0)
        refreshBackViewManager(STATE_ROUTE)
    }

    /**
     * Only records the flag; the button text is set separately through setPlay.
     */
    fun setAnimating(animating: Boolean) {
        animationRunning = animating
    }

    fun setPlay(play: Boolean) {
        // true shows the stop label, false the play label.
        findViewById<VazirTextView>(R.id.textView_play).text = if (play) "توقف" else "پخش"
    }

    fun setCountOfAlreadyPath(count: Int) {
        alreadyPathCount = count
        // Segments are points minus one: with 5 route points, count 2 shows part 2 of 4.
        findViewById<VazirTextView>(R.id.textView_routeInfo).text =
            "بیشترین سرعت: $routeMaxSpeed کیلومتر بر ساعت | بخش $count از ${traceMarkers.size - 1}"
    }

    /** Shows the trace point kept in the marker's tag; null hides the panel. */
    fun changeTraceContent(marker: Marker?) {
        // Markers tagged with anything but a TraceModel, such as tracer markers, also hide the
        // panel.
        val trace = marker?.tag as? TraceModel
        findViewById<View>(R.id.linearLayout_traceContent).visibility = if (trace == null) View.GONE else View.VISIBLE
        if (trace == null) return
        findViewById<VazirTextView>(R.id.textView_traceContent).text =
            "زمان: ${TimeServices.isoToJalaliWithoutSec(trace.sentAt)}\nسرعت: ${trace.speed} کیلومتر بر ساعت\nمسافت از شروع: ${trace.distanceFromStart} متر"
    }

    private fun startAnimation() {
        // Playback needs a route on the map.
        val tracer = routeTracer ?: return
        // Animator plays two points or more; with fewer, its stop() would throw.
        if (traceMarkers.size < 2) {
            showToastMessage("برای پخش، مسیر باید دست کم دو نقطه داشته باشد")
            return
        }
        setCountOfAlreadyPath(0)
        // The Animator gets its own copy of the marker list, so later clearing traceMarkers does
        // not change it; at the default speed 5 the rate is 20.0 / 5 = 4.0.
        animator = Animator(this, googleMap, ArrayList(traceMarkers), routeCameraUpdate!!, tracer, ANIMATION_SPEED_RATE / animationSpeed)
        animator!!.startAnimation(true)
        setPlay(true)
    }

    private fun stopAnimation() {
        // Nothing to stop when no playback was started.
        val animator = animator ?: return
        // stop() is called only while playback runs; a finished playback still has its lines
        // removed below.
        if (animationRunning) {
            animator.stop()
            // A new camera move also cancels the camera turn that would start the next frame.
            googleMap.animateCamera(routeCameraUpdate!!)
        }
        // The lines the Animator drew are removed whether it finished or was stopped.
        animator.getPolylines().forEach { it.remove() }
        // Dropping the Animator makes the next PLAY build a fresh one.
        this.animator = null
        setPlay(false)
        changeTraceContent(null)
    }

    private fun clearRoute() {
        // Playback stops before the route markers it was given are removed.
        stopAnimation()
        traceMarkers.forEach { it.remove() }
        traceMarkers.clear()
        routePolyline?.remove()
        routePolyline = null
        routeTracer = null
        changeTraceContent(null)
    }

    override fun onDetachedFromWindow() {
        // Stops playback when the view leaves the window.
        stopAnimation()
        super.onDetachedFromWindow()
    }

    /**
     * The state that closing a panel returns to: the route while one is shown, otherwise the bare
     * map.
     */
    private fun baseState() = if (traceMarkers.isEmpty()) STATE_BASE else STATE_ROUTE

    /**
     * Example: with the menu open, tapping MENU again returns to baseState; with the map list
     * open, it switches straight to the menu.
     */
    private fun togglePanel(state: Int) = refreshBackViewManager(if (backViewState == state) baseState() else state)

    /*
    |-----------------------------------------------------
    | Dialogs
    |-----------------------------------------------------
    */
    private fun showLogoutDialog() {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_logout)
        // Full width with a transparent window background, so only the layout's own background
        // shows.
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        dialog.findViewById<VazirTextView>(R.id.textView_cancel_lo).setOnClickListener { dialog.cancel() }
        dialog.findViewById<VazirTextView>(R.id.textView_submit_lo).setOnClickListener {
            dialog.cancel()
            // The dialog closes before the presenter logs out.
            presenter.onLogOut()
        }
        dialog.show()
    }

    private fun showAnimationSpeedPickerDialog() {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_animation_speed)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        dialog.findViewById<VazirTextView>(R.id.textView_cancel_as).setOnClickListener { dialog.cancel() }

        val slider = dialog.findViewById<FluidSlider>(R.id.fluidSlider)
        // Its class implements the JVM Function1 interface, which Kotlin does not take as a (Float) -> Unit.
        slider.positionListener = MainViewShowAnimationSpeedPickerDialog(slider, ANIMATION_SPEED_MIN, ANIMATION_SPEED_TOTAL)::invoke
        // Maps the speed onto 0..1: the default 5 gives (5 - 1) / 9, about 0.44.
        slider.position = (animationSpeed - ANIMATION_SPEED_MIN).toFloat() / ANIMATION_SPEED_TOTAL
        slider.startText = ANIMATION_SPEED_MIN.toString()
        slider.endText = (ANIMATION_SPEED_MIN + ANIMATION_SPEED_TOTAL).toString()

        // The new speed applies from the next play.
        dialog.findViewById<VazirTextView>(R.id.textView_submit_as).setOnClickListener {
            // Truncates back onto 1..10: position 0.5 gives 1 + 4 = 5, and position 1.0 gives 10.
            animationSpeed = ANIMATION_SPEED_MIN + (ANIMATION_SPEED_TOTAL * slider.position).toInt()
            dialog.cancel()
        }
        dialog.show()
    }

    /** From today 00:00 to now by default; the dates are picked in the Persian calendar. */
    private fun showLocationReportDialog(tracer: TracerModel) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_location_report)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        // Lists every tracer title in tracers order, so on submit the spinner position indexes
        // straight into tracers.
        val spinnerArrayAdapter = ArrayAdapter(activity.applicationContext, R.layout.spinner_row_item, tracers.map { it.title })
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_row_dropdown)
        val spinner = dialog.findViewById<Spinner>(R.id.spinner_tracers_lr)
        spinner.adapter = spinnerArrayAdapter
        // Preselects the tracer the report was opened for.
        spinner.setSelection(tracers.indexOf(tracer))

        // The start of today: hour, minute and second are set to zero.
        val from = Calendar.getInstance()
        from.set(Calendar.HOUR_OF_DAY, 0)
        from.set(Calendar.MINUTE, 0)
        from.set(Calendar.SECOND, 0)
        // The end defaults to the current time.
        val to = Calendar.getInstance()
        // Redraws both rows from the two calendars; the pickers change the calendars in place and
        // call this afterwards.
        val showTimes = {
            for ((calendar, dateId, timeId) in listOf(
                Triple(from, R.id.textView_fromDate_lr, R.id.textView_fromTime_lr),
                Triple(to, R.id.textView_toDate_lr, R.id.textView_toTime_lr)
            )) {
                val persianCalendar = PersianCalendar().apply { time = calendar.time }
                dialog.findViewById<VazirTextView>(dateId).text =
                    "${persianCalendar.persianYear}/${persianCalendar.persianMonth}/${persianCalendar.persianDay}"
                dialog.findViewById<VazirTextView>(timeId).text =
                    String.format(Locale.US, "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE))
            }
        }
        showTimes()
        dialog.findViewById<VazirTextView>(R.id.textView_fromDate_lr).setOnClickListener { showDatePicker(from, showTimes) }
        dialog.findViewById<VazirTextView>(R.id.textView_toDate_lr).setOnClickListener { showDatePicker(to, showTimes) }
        dialog.findViewById<VazirTextView>(R.id.textView_fromTime_lr).setOnClickListener { showTimePicker(from, showTimes) }
        dialog.findViewById<VazirTextView>(R.id.textView_toTime_lr).setOnClickListener { showTimePicker(to, showTimes) }

        dialog.findViewById<VazirTextView>(R.id.textView_cancel_lr).setOnClickListener { dialog.cancel() }
        dialog.findViewById<VazirTextView>(R.id.textView_submit_lr).setOnClickListener {
            // A start after the end keeps the dialog open and shows an error.
            if (from.after(to)) {
                showToastMessage(R.string.filter_date_period_error)
                return@setOnClickListener
            }
            dialog.cancel()
            // Gregorian, in the device's time zone (ApiClients sends jalali_date=0).
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            presenter.onRequestLocationReport(
                tracers[spinner.selectedItemPosition],
                format.format(from.time),
                format.format(to.time),
                if (dialog.findViewById<VazirCheckBox>(R.id.checkBox_raw_lr).isChecked) 1 else 0
            )
        }
        dialog.show()
    }

    /** Sets the day of calendar, keeping its time. */
    private fun showDatePicker(calendar: Calendar, onPicked: () -> Unit) {
        // The picker opens at the calendar's current date.
        PersianDatePickerDialog(context).setPositiveButtonString("تایید")
            .setNegativeButton("انصراف")
            .setMinYear(1398)
            .setMaxYear(PersianDatePickerDialog.THIS_YEAR)
            .setInitDate(PersianCalendar().apply { time = calendar.time })
            .setListener(object : Listener {
                override fun onDateSelected(persianCalendar: PersianCalendar) {
                    // set(year, month, day) changes only the date fields, so a time picked
                    // separately is kept.
                    calendar.set(persianCalendar.get(Calendar.YEAR), persianCalendar.get(Calendar.MONTH), persianCalendar.get(Calendar.DAY_OF_MONTH))
                    onPicked()
                }

                // Dismissing leaves the calendar as it was.
                override fun onDismissed() {
                }
            })
            .show()
    }

    private fun showTimePicker(calendar: Calendar, onPicked: () -> Unit) {
        // Opens in 24-hour form at the calendar's current hour and minute.
        TimePickerDialog(activity, { _, hour, minute ->
            calendar.set(Calendar.HOUR_OF_DAY, hour)
            calendar.set(Calendar.MINUTE, minute)
            // Seconds are zeroed to match the whole minute shown.
            calendar.set(Calendar.SECOND, 0)
            onPicked()
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show()
    }

    /*
    |-----------------------------------------------------
    | View Actions (Interface)
    |-----------------------------------------------------
    */
    interface OnViewActionListener {
        fun onProfile()
        fun onTracers()
        fun onNotifications()
        fun onServices()
        fun onInvoices()
        fun onSettings()
        fun onAbout()
        fun onLogOut()
        fun onRefresh()
        /**
         * Receives the selected tracer's last coordinates as text, or null for each when none is
         * selected.
         */
        fun onMeToCar(lastLat: String?, lastLng: String?)
        fun onShareTracerLocation(lastLat: String?, lastLng: String?)
        /**
         * fromTime and toTime come formatted as yyyy-MM-dd HH:mm:ss; isRaw is 1 when the raw
         * checkbox is ticked, otherwise 0.
         */
        fun onRequestLocationReport(tracer: TracerModel, fromTime: String, toTime: String, isRaw: Int)
        fun onPayment()
        fun onAdminWhatsApp()
        fun onAdminTelegramApp()
        fun onCodesClick()
    }

    /**
     * Used only as view tags, read back in onClick.
     */
    private enum class ClickedItemType {
        MENU, MAPS, TRACERS,
        PROFILE, TRACERS_LIST, NOTIFICATIONS, SERVICES, INVOICES, SETTINGS, ABOUT, PAYMENT,
        ADMIN_WHATSAPP, ADMIN_TELEGRAM, CODES, REFRESH, LOGOUT,
        ME_TO_CAR, SHARE_LOCATION, ROUTE_REPORT,
        PLAY, ANIMATION_SPEED, ROUTE_BACK
    }

    private companion object {
        /**
         * Values of backViewState; refreshBackViewManager shows the panel of each.
         */
        const val STATE_BASE = 1
        const val STATE_MENU = 2
        const val STATE_MAPS = 3
        const val STATE_TRACERS = 4
        const val STATE_DETAILS = 5
        const val STATE_ROUTE = 6

        /** Playback speeds 1..10; the Animator's rate is ANIMATION_SPEED_RATE / speed ms per metre. */
        const val ANIMATION_SPEED_MIN = 1
        /**
         * The span above the minimum, so speeds run from 1 to 1 + 9 = 10.
         */
        const val ANIMATION_SPEED_TOTAL = 9
        const val ANIMATION_SPEED_RATE = 20.0

        /** MapBox and map.ir need an account's key appended to their URL. */
        const val MAPBOX_URL = "https://api.mapbox.com/styles/v1/mapbox/%s/tiles/256/{z}/{x}/{y}?access_token="

        /** The maps of SettingsView's list: title, map type, URL template of a tile overlay. */
        val MAPS = listOf(
            Triple("معمولی گوگل", GoogleMap.MAP_TYPE_NORMAL, null),
            Triple("ترافیک گوگل", GoogleMap.MAP_TYPE_NORMAL, null),
            Triple("ماهواره ای گوگل", GoogleMap.MAP_TYPE_SATELLITE, null),
            Triple("ترکیبی گوگل", GoogleMap.MAP_TYPE_HYBRID, null),
            Triple("OpenStreet", GoogleMap.MAP_TYPE_NONE, "https://tile.openstreetmap.org/{z}/{x}/{y}.png"),
            Triple("MapBox", GoogleMap.MAP_TYPE_NONE, MAPBOX_URL.format("streets-v11")),
            Triple("ماهواره ای MapBox", GoogleMap.MAP_TYPE_NONE, MAPBOX_URL.format("satellite-v9")),
            Triple("حالت شب MapBox", GoogleMap.MAP_TYPE_NONE, MAPBOX_URL.format("dark-v10")),
            Triple("نقشه‌ی ایرانی", GoogleMap.MAP_TYPE_NONE, "https://map.ir/shiveh/xyz/1.0.0/Shiveh:Shiveh@EPSG:3857@png/{z}/{x}/{y}.png?x-api-key=")
        )
    }
}
