/*
 * Runs MainActivity under Robolectric against a local TestServer and checks the map screen end to
 * end. Each test logs in first, which sets the token and socket address that later requests use.
 * It then opens the activity through start and drives it by clicking views, tapping markers or
 * sending presenter socket callbacks from a background thread. Assertions read the map's markers,
 * polylines and tiles, view texts, dialogs, toasts, started intents and the server's recorded
 * requests. Every controller built through start is kept in opened and destroyed after each test.
 */
package ir.talrolor.gotracker.Activity.Main

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.ramotion.fluidslider.FluidSlider
import ir.talrolor.gotracker.Activity.About.AboutActivity
import ir.talrolor.gotracker.Activity.Invoices.InvoicesActivity
import ir.talrolor.gotracker.Activity.Login.LoginActivity
import ir.talrolor.gotracker.Activity.Notifications.NotificationsActivity
import ir.talrolor.gotracker.Activity.Profile.ProfileActivity
import ir.talrolor.gotracker.Activity.Services.ServicesActivity
import ir.talrolor.gotracker.Activity.Settings.SettingsActivity
import ir.talrolor.gotracker.Activity.Tracers.TracersActivity
import ir.talrolor.gotracker.Activity.Tracers.offlinesetting.OfflineTracerSettingsActivity
import ir.talrolor.gotracker.Adapter.MapsListAdapter
import ir.talrolor.gotracker.DataModel.LoginResponse
import ir.talrolor.gotracker.DataModel.MapItemModel
import ir.talrolor.gotracker.DataModel.TraceModel
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.DataModel.TracerSocketModel
import ir.talrolor.gotracker.Fixtures
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.TestServer
import ir.talrolor.gotracker.pass
import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import ir.talrolor.gotracker.Unit.Network.RetrofitClient
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper
import ir.talrolor.gotracker.Unit.TimeServices
import ir.talrolor.gotracker.waitFor
import ir.talrolor.gotracker.alert
import okhttp3.ResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import kotlin.concurrent.thread

/**
 * The main map run as a user runs it: log in, open MainActivity against the test server, tap.
 * MainPresenter is instrumented so that its System.currentTimeMillis (the report's polling window)
 * follows the looper's clock.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["ir.talrolor.gotracker.Activity.Main.MainPresenter"])
class MainTest {
    /**
     * Application context, used for string resources and the package manager in assertions.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val server = TestServer()
    /**
     * Shadow of the main looper; idling it runs work the activity posted, such as presenter
     * callbacks handed back to the UI thread.
     */
    private val looper = shadowOf(Looper.getMainLooper())
    private val opened = ArrayList<ActivityController<MainActivity>>()

    /**
     * Destroys every opened activity so nothing it started keeps running into the next test.
     */
    @After
    fun closeSockets() = opened.forEach { it.destroy() }

    /** Logs in as the app does (Auth.token from the answer), with the socket address Splash sets. */
    private fun login() {
        // The login fixture must be registered before the call, because the request is made as
        // soon as ApiClients.login runs.
        server.answer("POST auth/login", Fixtures.login)
        // Set from whichever callback fires: a LoginResponse on success or the error code on
        // failure, so a failed login surfaces as a ClassCastException at the cast below.
        var answer: Any? = null
        ApiClients.login("09120000000", "123456", object : ResponseInterface {
            override fun onSuccess(response: Any?) { answer = response }
            override fun onError(errorCode: Int, errorBody: ResponseBody?) { answer = errorCode }
        })
        waitFor { answer != null }
        // Later requests carry this token; the first test asserts it as the Authorization header
        // of the tracers call (tok-1).
        Auth.token = (answer as LoginResponse).token
        // Points the socket at the same test server as the REST calls.
        RetrofitClient.BASE_URL_SOCKET = RetrofitClient.BASE_URL
    }

    /** Opens the map with the server's tracers and waits until they are loaded. */
    private fun start(vararg tracers: String): MainActivity {
        // Replaces the tracers answer, so a second start in the same test serves the new list.
        server.answer("GET clients/tracers", Fixtures.tracers(*tracers))
        // The count is taken before the build so the wait below needs a new load. When the map is
        // reopened, the first start's earlier load cannot satisfy it.
        val loads = tracerLoads()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        opened.add(controller)
        // Waits for both the request to reach the server and the loading state to clear, so the
        // markers exist when the caller looks at them.
        waitFor { tracerLoads() > loads && !controller.get().view.isLoading }
        return controller.get()
    }

    /**
     * Counts recorded requests whose path, with any query string removed, ends with the given
     * suffix. It locks server.requests because the server thread can add to it while this
     * iterates.
     */
    private fun requests(path: String) = synchronized(server.requests) { server.requests.count { it.path!!.substringBefore('?').endsWith(path) } }
    private fun tracerLoads() = requests("/api/v1/clients/tracers")
    private fun map(activity: MainActivity) = activity.findViewById<MapView>(R.id.mapView).map
    /**
     * Finds the tracer marker by the TracerModel kept in its tag and throws if no marker has that
     * id.
     */
    private fun marker(activity: MainActivity, id: Int) = map(activity).markers.first { (it.tag as? TracerModel)?.id == id }
    /**
     * Route report points are the markers tagged with a TraceModel, which keeps them apart from
     * tracer markers and the playback marker.
     */
    private fun traces(activity: MainActivity) = map(activity).markers.filter { it.tag is TraceModel }
    private fun text(activity: MainActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()
    private fun shown(activity: MainActivity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Idles the looper after the click so the handler's posted work has run before the next
     * assertion.
     */
    private fun click(activity: MainActivity, id: Int) { activity.findViewById<View>(id).performClick(); looper.idle() }

    /** The drawable a marker's icon was decoded from, and its size. */
    private fun icon(marker: Marker) = marker.icon!!.bitmap.let {
        // Pulls the marker_… resource name out of the shadow bitmap's description and appends the
        // bitmap width. For example, a green car gives "marker_car_green 90" and a motorcycle
        // gives width 110.
        Regex("marker_\\w+").find(shadowOf(it).description)!!.value + " " + it.width
    }

    /** A socket event: socket.io calls the presenter on its own thread. */
    private fun socket(event: () -> Unit) {
        // Holds any exception thrown on the worker thread so the test can fail with it after join.
        var error: Throwable? = null
        // join makes the call synchronous, so the event has finished before the looper is idled.
        thread { try { event() } catch (e: Throwable) { error = e } }.join()
        error?.let { throw it }
        // Runs the UI updates the presenter posted from the worker thread.
        looper.idle()
    }

    /** A lastLocations entry; the defaults are those of Fixtures.tracerJson(id). */
    private fun location(id: Int, lat: String = "35.7$id", lng: String = "51.4$id", course: Int = 90, color: String = "green",
                         sentAt: String = "2024-05-01T10:00:00", speed: Int = 40) =
        id to TracerSocketModel(id, "86000000000000$id", lat, lng, sentAt, speed, 1, course, 9, color)

    /**
     * One trace point as the report JSON gives it; only the latitude varies between points.
     */
    private fun trace(lat: Double) = """{"sent_at":"2024-05-01T10:00:00","lat":$lat,"lng":51.4,"course":0,"speed":60}"""

    @Test
    fun tracersShowAsMarkersWithListVisibilityDetailsAndExpiry() {
        // Tracer 3 has a null latitude, tracer 2 is an expired orange motorcycle, and tracer 1
        // uses the defaults.
        login()
        val activity = start(Fixtures.tracerJson(1), Fixtures.tracerJson(2, usage = "motorcycle", expired = 1, color = "orange"),
            Fixtures.tracerJson(3, lat = null))
        // Shows that the token stored by login is sent on the tracers call.
        assertEquals("tok-1", server.request("clients/tracers")!!.getHeader("Authorization"))
        // Tracer 3 has no position; the expired one is gray.
        assertEquals(listOf("1 marker_car_green 90", "2 marker_motorcycle_gray 110"),
            map(activity).markers.map { "${(it.tag as TracerModel).id} ${icon(it)}" }.sorted())
        // One expired tracer is enough to raise the expiry alert.
        assertEquals(app.getString(R.string.tracer_expire_date), alert())

        // Opens the tracers list; each row is built directly from the adapter, so the row views
        // are fresh and not children of the ListView.
        click(activity, R.id.textView_tracers)
        val list = activity.findViewById<ListView>(R.id.listView_tracers)
        fun row(title: String) = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
            .first { it.findViewById<TextView>(R.id.textView_title).text == title }
        // Tapping a row's root toggles that tracer's marker visibility.
        row("Tracer 1").findViewById<View>(R.id.frameLayout_root).performClick()
        assertFalse(marker(activity, 1).isVisible)
        // The show_on_map action in a row opens the details panel for that tracer, as a marker tap
        // does.
        row("Tracer 2").findViewById<View>(R.id.show_on_map).performClick()
        assertTrue(shown(activity, R.id.linearLayout_tracerDetails))
        assertEquals("Tracer 2", text(activity, R.id.textView_tracerTitle))
        map(activity).performMarkerClick(marker(activity, 1))
        assertEquals("Tracer 1", text(activity, R.id.textView_tracerTitle))

        // The hidden tracer stays hidden on the next start.
        val restarted = start(Fixtures.tracerJson(1), Fixtures.tracerJson(2))
        assertFalse(marker(restarted, 1).isVisible)
        assertTrue(marker(restarted, 2).isVisible)
    }

    @Test
    fun socketStateInToolbarAndLastLocationsMoveMarkersAndDetails() {
        // Turns on the live path, so moves of the selected tracer are drawn as a polyline.
        SharedPreferenceHelper.setValue("live_location_path_status", true)
        login()
        val activity = start(Fixtures.tracerJson(1), Fixtures.tracerJson(2))
        val moved = marker(activity, 1)
        // Selects tracer 1 so the details panel and the polyline follow it.
        map(activity).performMarkerClick(moved)
        // The toolbar title shows the socket state: connected here, then failed and disconnected
        // below.
        socket { activity.presenter.onConnected() }
        assertEquals("متصل", text(activity, R.id.textView_title))

        // Tracer 1 moves, turns to course 180 and turns red; tracer 2 is sent with its fixture
        // values.
        socket { activity.presenter.onLastLocation(hashMapOf(location(1, "35.8", "51.5", 180, "red", "2024-05-01T11:00:00"), location(2))) }
        assertEquals(LatLng(35.8, 51.5), moved.position)
        assertEquals(180f, moved.rotation)
        // The colour comes from the socket entry, while the width stays that of a car (90).
        assertEquals("marker_car_red 90", icon(moved))
        assertEquals(LatLng(35.72, 51.42), marker(activity, 2).position)
        // The path runs from the fixture position (35.71, 51.41) to the new one (35.8, 51.5).
        assertEquals(listOf(LatLng(35.71, 51.41), LatLng(35.8, 51.5)), map(activity).polylines.single().points)
        // The last-sent time is the socket's sent_at shown as Jalali without seconds.
        assertEquals("آخرین ارسال: " + TimeServices.isoToJalaliWithoutSec("2024-05-01T11:00:00"), text(activity, R.id.textView_lastSent))

        socket { activity.presenter.onFailedConnection() }
        assertEquals("اتصال ناموفق", text(activity, R.id.textView_title))
        socket { activity.presenter.onDisconnected() }
        assertEquals("قطع اتصال", text(activity, R.id.textView_title))
    }

    @Test
    fun lastLocationsUpdateOnlyChangedLiveTracers() {
        SharedPreferenceHelper.setValue("live_location_path_status", true)
        login()
        // Tracer 2 is expired and tracer 3 is live but is left out of the first batch.
        val activity = start(Fixtures.tracerJson(1), Fixtures.tracerJson(2, expired = 1), Fixtures.tracerJson(3))
        val live = marker(activity, 1)
        map(activity).performMarkerClick(live)
        // Course alone is a change; an expired tracer is left alone; a tracer missing from the batch
        // (deleted meanwhile) is skipped.
        socket { activity.presenter.onLastLocation(hashMapOf(location(1, course = 45), location(2, "35.9", "51.9"))) }
        assertEquals(45f, live.rotation)
        // Course 45 counts as a change, so the path gains a point: the fixture position plus this
        // one gives 2.
        assertEquals(2, map(activity).polylines.single().points.size)
        assertEquals(LatLng(35.72, 51.42), marker(activity, 2).position)
        // The expired tracer keeps its fixture position and gray icon.
        assertEquals("marker_car_gray 90", icon(marker(activity, 2)))
        // Telemetry alone refreshes the details but leaves the marker; the same batch again changes nothing.
        socket { activity.presenter.onLastLocation(hashMapOf(location(1, course = 45, speed = 70), location(3))) }
        // Sending the identical batch twice checks that a repeat adds no point: the count stays at
        // 2.
        socket { activity.presenter.onLastLocation(hashMapOf(location(1, course = 45, speed = 70), location(3))) }
        assertEquals(2, map(activity).polylines.single().points.size)
        assertEquals("سرعت: 70 کیلومتر بر ساعت", text(activity, R.id.textView_speed))
        // The colour alone is a change.
        socket { activity.presenter.onLastLocation(hashMapOf(location(1, course = 45, speed = 70, color = "orange"), location(3))) }
        // An "orange" entry is drawn with the yellow car icon, and the path grows to 3 points.
        assertEquals("marker_car_yellow 90", icon(live))
        assertEquals(3, map(activity).polylines.single().points.size)
    }

    @Test
    fun routeReportIsDrawnAndPlayedBackAtThePickedSpeed() {
        // With this setting off, the route's point markers are added but hidden, as checked after
        // loading.
        SharedPreferenceHelper.setValue("location_report_marker_visibility_status", false)
        login()
        val activity = start(Fixtures.tracerJson(1), Fixtures.tracerJson(2))
        // The request returns token rt, and the check endpoint at first answers requestStatus 1,
        // which the test treats as still pending.
        server.answer("GET clients/reports/location/request", """{"status":1,"message":"","data":{"token":"rt"}}""")
        server.answer("GET clients/reports/location/check/rt", """{"status":1,"message":"","requestStatus":1,"data":null}""")
        // Opens the report for tracer 2; the dialog spinner then picks position 0, and the query
        // below carries id 1.
        map(activity).performMarkerClick(marker(activity, 2))
        click(activity, R.id.textView_routeReport)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<Spinner>(R.id.spinner_tracers_lr).setSelection(0)
        dialog.findViewById<View>(R.id.checkBox_raw_lr).performClick()
        // Submitting with raw checked and today's default range sends start_date at midnight,
        // raw=1 and jalali_date=0.
        dialog.findViewById<View>(R.id.textView_submit_lr).performClick()
        waitFor { server.request("location/request") != null }
        val query = server.request("location/request")!!.requestUrl!!
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        assertEquals(listOf("1", "$today 00:00:00", today, "0", "1"), listOf(query.queryParameter("id"), query.queryParameter("start_date"),
            query.queryParameter("end_date")!!.take(10), query.queryParameter("jalali_date"), query.queryParameter("raw")))

        // Pending at the first check, ready at the second; four points about 1 km apart.
        pass(2100)
        // After pass(2100) only one check has been made, so the pending answer is all the
        // presenter has seen.
        assertEquals(1, requests("check/rt"))
        // The ready answer (requestStatus 3) carries four points 0.009° of latitude apart.
        server.answer("GET clients/reports/location/check/rt", """{"status":1,"message":"","requestStatus":3,"data":{"max_speed":60,
            "min_speed":0,"traces":[${listOf(35.7, 35.709, 35.718, 35.727).joinToString(",") { trace(it) }}]}}""")
        pass(2000)
        waitFor { traces(activity).size == 4 }
        assertEquals("Tracer 1", traces(activity)[0].title)
        assertTrue(traces(activity).none { it.isVisible })
        assertEquals(4, map(activity).polylines.single().points.size)
        assertFalse(activity.view.isLoading)

        // Play, then pause: the playing marker goes and nothing moves on.
        click(activity, R.id.textView_play)
        // Seven markers while playing: 2 tracers + 4 route points + 1 playing marker.
        assertEquals(listOf("توقف", 7), listOf(text(activity, R.id.textView_play), map(activity).markers.size))
        looper.idleFor(Duration.ofSeconds(3))
        click(activity, R.id.textView_play)
        looper.idleFor(Duration.ofSeconds(20))
        // After pausing, the playing marker is removed (7 → 6), and 20 s later the label still
        // shows the paused state.
        assertEquals(listOf("پخش", 6), listOf(text(activity, R.id.textView_play), map(activity).markers.size))

        // At the fastest speed (2 ms a metre) the three segments play in about 7.4 s; at the default, 14.7 s.
        click(activity, R.id.textView_animationSpeed)
        val speed = ShadowDialog.getLatestDialog()
        // Position 1f is the slider's top end, and its bubble reads 10.
        speed.findViewById<FluidSlider>(R.id.fluidSlider).position = 1f
        assertEquals("10", speed.findViewById<FluidSlider>(R.id.fluidSlider).bubbleText)
        speed.findViewById<View>(R.id.textView_submit_as).performClick()
        click(activity, R.id.textView_play)
        // At 6 s the playback is still running in segment 2 of 3, and by 9 s it has ended. After
        // it ends, the playing marker is gone (6 markers) and the route line stays (1 polyline).
        looper.idleFor(Duration.ofMillis(6000))
        assertEquals("توقف", text(activity, R.id.textView_play))
        assertTrue(text(activity, R.id.textView_routeInfo).contains("بخش 2 از 3"))
        looper.idleFor(Duration.ofMillis(3000))
        assertEquals(listOf("پخش", 6, 1), listOf(text(activity, R.id.textView_play), map(activity).markers.size, map(activity).polylines.size))

        // Going back from the route removes its point markers and line and hides the playback bar.
        click(activity, R.id.textView_routeBack)
        assertEquals(listOf(0, 0), listOf(traces(activity).size, map(activity).polylines.size))
        assertFalse(shown(activity, R.id.linearLayout_playback))
    }

    @Test
    fun aTwoPointRoutePlaysItsOneSegment() {
        login()
        // Only one tracer exists, so the report dialog's default selection is tracer 1.
        val activity = start(Fixtures.tracerJson(1))
        server.answer("GET clients/reports/location/request", """{"status":1,"message":"","data":{"token":"rt"}}""")
        server.answer("GET clients/reports/location/check/rt", """{"status":1,"message":"","requestStatus":3,"data":{"max_speed":60,
            "min_speed":0,"traces":[${trace(35.7)},${trace(35.709)}]}}""")
        map(activity).performMarkerClick(marker(activity, 1))
        click(activity, R.id.textView_routeReport)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.textView_submit_lr).performClick()
        // The report is ready at the first check; pass(100) is called on each retry while waiting
        // for both points.
        waitFor { pass(100); traces(activity).size == 2 }
        click(activity, R.id.textView_play)
        // Four markers: 1 tracer + 2 route points + the playing marker. After playback ends, 3
        // remain.
        assertEquals(listOf("توقف", 4), listOf(text(activity, R.id.textView_play), map(activity).markers.size))
        looper.idleFor(Duration.ofSeconds(20))
        assertEquals(listOf("پخش", 3), listOf(text(activity, R.id.textView_play), map(activity).markers.size))
    }

    @Test
    fun mapsListTakesAnEmptyListAndOneThatGrows() {
        // Runs without login or server; it checks only the adapter and the ListView.
        val list = ListView(app)
        // Setting an empty adapter first checks that the list accepts zero items.
        list.adapter = MapsListAdapter(ArrayList())
        val adapter = MapsListAdapter(arrayListOf(MapItemModel("Map 1", true)))
        list.adapter = adapter
        adapter.update(ArrayList((1..3).map { MapItemModel("Map $it", false) }))
        // Two measure/layout passes with a notify between them make the ListView lay out its
        // children after update. With a 500-pixel-tall layout, all three rows are present.
        repeat(2) { list.measure(0, 0); list.layout(0, 0, 500, 500); adapter.notifyDataSetChanged() }
        assertEquals(3, list.childCount)
    }

    @Test
    fun reportPollingStopsAfterThirtySecondsWithItsMessage() {
        login()
        val activity = start(Fixtures.tracerJson(1))
        server.answer("GET clients/reports/location/request", """{"status":1,"message":"","data":{"token":"rt"}}""")
        // requestStatus 2 is never treated as ready, so polling runs until its time window ends.
        server.answer("GET clients/reports/location/check/rt", """{"status":1,"message":"","requestStatus":2,"data":null}""")
        map(activity).performMarkerClick(marker(activity, 1))
        click(activity, R.id.textView_routeReport)
        // The loading bar's frames would otherwise move the clock on their own.
        ShadowChoreographer.setPaused(true)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.textView_submit_lr).performClick()
        waitFor { server.request("location/request") != null }
        pass(40000)
        // The first check starts the window; one every 2 s while at most 30 s have passed.
        assertEquals(17, requests("check/rt"))
        // When the window ends, a server error toast is shown and loading is cleared.
        assertEquals(app.getString(R.string.server_err), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.view.isLoading)
    }

    @Test
    fun menuEntriesStartTheirScreens() {
        login()
        val activity = start(Fixtures.tracerJson(1))
        // Opens the menu, taps the entry and returns the intent it started. It fails with a null
        // error if nothing was started.
        fun menu(id: Int): Intent {
            click(activity, R.id.textView_menu)
            click(activity, id)
            return shadowOf(activity).nextStartedActivity
        }
        // These screens receive the loaded tracers as the "tracers" extra; only tracer 1 is loaded
        // here.
        for ((id, screen) in listOf(R.id.textView_tracersList to TracersActivity::class.java,
                R.id.textView_notifications to NotificationsActivity::class.java, R.id.textView_services to ServicesActivity::class.java)) {
            val intent = menu(id)
            assertEquals(screen.name, intent.component!!.className)
            assertEquals(listOf(1), (intent.getSerializableExtra("tracers") as List<*>).map { (it as TracerModel).id })
        }
        for ((id, screen) in listOf(R.id.textView_invoices to InvoicesActivity::class.java, R.id.textView_about to AboutActivity::class.java,
                R.id.textView_codes to OfflineTracerSettingsActivity::class.java)) {
            assertEquals(screen.name, menu(id).component!!.className)
        }
        // Payment is started through a chooser whose wrapped intent opens the base URL with the
        // login token.
        assertEquals("${RetrofitClient.BASE_URL}/payment/?token=tok-1",
            menu(R.id.textView_payment).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.dataString)
        assertEquals("https://wa.me/+989000000000", menu(R.id.textView_adminWhatsApp).dataString)
        assertEquals("https://telegram.me/+989000000000", menu(R.id.textView_adminTelegram).dataString)
        // Profile and Settings replace the map.
        assertEquals(ProfileActivity::class.java.name, menu(R.id.textView_profile).component!!.className)
        assertEquals(SettingsActivity::class.java.name, menu(R.id.textView_settings).component!!.className)
        // Profile and Settings are the entries that finish the map activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun carActionsMapTypeMaxZoomAndRefresh() {
        // Both preferences are read when the map is set up, so they must be stored before start.
        SharedPreferenceHelper.setValue("max_map_zoom", 12)
        SharedPreferenceHelper.setValue("default_map_position", 2)
        login()
        val activity = start(Fixtures.tracerJson(1))
        assertEquals(12f, map(activity).maxZoomPreference)
        // A stored default_map_position of 2 selects the satellite map type.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(activity).mapType)

        click(activity, R.id.textView_maps)
        val maps = activity.findViewById<ListView>(R.id.listView_maps)
        // The map list has nine entries. Entry 4 switches to MAP_TYPE_NONE with an OpenStreetMap
        // tile overlay whose URL is zoom/x/y, so getTileUrl(1, 2, 3) gives 3/1/2.png.
        assertEquals(9, maps.adapter.count)
        maps.performItemClick(maps.adapter.getView(4, null, maps), 4, 4)
        assertEquals(GoogleMap.MAP_TYPE_NONE, map(activity).mapType)
        assertEquals("https://tile.openstreetmap.org/3/1/2.png", map(activity).tileOverlays.single().tileProvider!!.getTileUrl(1, 2, 3).toString())
        maps.performItemClick(maps.adapter.getView(1, null, maps), 1, 1)
        // Entry 1 returns to the normal map with traffic on and removes the tile overlay.
        assertEquals(listOf(GoogleMap.MAP_TYPE_NORMAL, true, 0), listOf(map(activity).mapType, map(activity).isTrafficEnabled, map(activity).tileOverlays.size))

        map(activity).performMarkerClick(marker(activity, 1))
        click(activity, R.id.textView_meToCar)
        // With no Google Maps package installed, the route to the car is a generic geo: intent at
        // the tracer's position.
        assertEquals("geo:35.71,51.41?q=35.71,51.41", shadowOf(activity).nextStartedActivity.dataString)
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.google.android.apps.maps"
            applicationInfo = ApplicationInfo().apply { packageName = "com.google.android.apps.maps" }
        })
        click(activity, R.id.textView_meToCar)
        val navigation = shadowOf(activity).nextStartedActivity
        // Once the package is installed, a google.navigation intent aimed at that package is
        // started.
        assertEquals(listOf("google.navigation:q=35.71,51.41", "com.google.android.apps.maps"), listOf(navigation.dataString, navigation.`package`))
        click(activity, R.id.textView_shareLocation)
        // Sharing uses a chooser wrapping text that contains a maps.google.com link to the
        // position.
        assertEquals("http://maps.google.com/?q=35.71,51.41",
            shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        server.answer("GET clients/tracers", Fixtures.tracers(Fixtures.tracerJson(1, lat = "35.9")))
        click(activity, R.id.textView_menu)
        click(activity, R.id.textView_refresh)
        // The refresh entry reloads the tracers, making this the second load of the test, and the
        // marker moves to the new latitude.
        waitFor { tracerLoads() == 2 && !activity.view.isLoading }
        assertEquals(listOf(LatLng(35.9, 51.41)), map(activity).markers.map { it.position })
    }

    @Test
    fun doubleBackExitsAndAnEndedSessionLogsOut() {
        login()
        val activity = start(Fixtures.tracerJson(1))
        click(activity, R.id.textView_menu)
        // The first back press closes the open menu and shows no toast.
        activity.onBackPressed()
        assertFalse(shown(activity, R.id.scrollView_menu))
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        activity.onBackPressed()
        // The second back press only warns with a toast; the third finishes the activity.
        assertEquals(listOf("برای خروج بار دیگر دکمه بازگشت را لمس کنید.", false), listOf(ShadowToast.getTextOfLatestToast(), activity.isFinishing))
        activity.onBackPressed()
        assertTrue(activity.isFinishing)

        // A nonzero value is stored so its reset can show that the session was ended.
        SharedPreferenceHelper.setValue("default_map_position", 3)
        // A 401 on the tracers call ends the session.
        server.answer("GET clients/tracers", "{}", 401)
        val restarted = Robolectric.buildActivity(MainActivity::class.java).setup().also { opened.add(it) }.get()
        waitFor { SharedPreferenceHelper.getInt("default_map_position", 0) == 0 }
        // Drains the started intents until the LoginActivity one is found, skipping any others
        // started on the way.
        val login = generateSequence { shadowOf(restarted).nextStartedActivity }.first { it.component?.className == LoginActivity::class.java.name }
        // The login screen is started with FLAG_ACTIVITY_CLEAR_TASK, so the task is cleared behind
        // it.
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }
}
