/*
 * Runs the main map screen by turning view actions into model calls and pushing model results back
 * to the view. onCreate must run first so that both the view and the model hold this presenter.
 * onMapReady then requests the tracers, and a non-empty tracer response opens the socket. Socket
 * updates in onLastLocation are compared against the model's stored tracer map. A location report
 * is polled every two seconds with a token and a start time kept in two fields, until status 3
 * arrives or 30 seconds pass.
 */
package ir.talrolor.gotracker.Activity.Main

import android.os.Handler
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.DataModel.CheckLocationReportResponse
import ir.talrolor.gotracker.DataModel.RequestLocationReportModel
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.DataModel.TracerSocketModel
import ir.talrolor.gotracker.R
import okhttp3.ResponseBody

class MainPresenter(
    private val view: MainView,
    private val model: MainModel
) :
    MainView.OnViewActionListener,
    MainModel.OnDataFromServerListener,
    MainModel.OnSocketStatusChange,
    MainModel.OnSocketData {

    /**
     * Token of the latest report request. Each scheduled poll reads this field when it fires, so a
     * newer request also redirects polls that are already pending.
     */
    private var lastRequestLocationReportToken: String = ""
    /**
     * Time of the first status check for the current report. Polling gives up once more than 30
     * 000 ms have passed since then.
     */
    private var requestLocationReportTimeOut: Long = 0L

    /**
     * Both registrations must happen before any view or model callback can reach this presenter.
     */
    fun onCreate() {
        view.setPresenter(this)
        model.setPresenter(this)
    }

    fun onDestroy() {
        model.closeSocketConnection()
    }

    /**
     * Applies the stored map type and maximum zoom, then shows the spinner before requesting
     * tracers. The spinner is hidden again in onTracersResponse or onErrorFromApi.
     */
    fun onMapReady() {

        val defaultMap = model.getDefaultMapFromSharedPreferences()
        view.setDefaultMap(defaultMap)
        view.changeMap(defaultMap)
        view.changeMapMaxZoom(model.getMaxMapZoomFromSharedPreferences())
        view.refreshBackViewManager(1)
        view.progressBarManager(true)
        model.getTracers()
        model.requestLocationPermissions()

    }

    override fun onProfile() {
        model.startProfileActivity()
    }

    /**
     * Like onNotifications and onServices, this needs the loaded tracer list, so a tap before the
     * list exists does nothing.
     */
    override fun onTracers() {
        val tracers = model.getTracersInArray()

        if (tracers != null) {
            model.startTracersActivity(tracers)
        }
    }
    override fun onNotifications() {
        val tracers = model.getTracersInArray()

        if (tracers != null) {
            model.startNotificationsActivity(tracers)
        }
    }

    override fun onServices() {
        val tracers = model.getTracersInArray()

        if (tracers != null) {
            model.startServicesActivity(tracers)
        }
    }
    override fun onInvoices() {
        model.startInvoicesActivity()
    }

    override fun onSettings() {
        model.startSettingsActivity()
    }

    override fun onAbout() {
        model.startAboutActivity()
    }

    override fun onLogOut() {
        model.logout()
    }

    /**
     * Markers are cleared first so that onTracersResponse redraws every tracer from scratch.
     */
    override fun onRefresh() {
        view.clearMarkers()
        view.updateMapZoom()
        view.progressBarManager(true)
        model.getTracers()
    }


    /**
     * Prefers Google Maps navigation when it is installed and otherwise uses a generic navigation
     * intent. A null coordinate skips the action.
     */
    override fun onMeToCar(lastLat: String?, lastLng: String?) {
        if (lastLat != null && lastLng != null) {

            if (model.isGoogleMapsInstalled()) {
                model.startGoogleMapNavigationIntent(lastLat, lastLng)
            } else {
                model.startNavigationIntent(lastLat, lastLng)
            }
        }
    }

    override fun onShareTracerLocation(lastLat: String?, lastLng: String?) {
        if (lastLat != null && lastLng != null) {
            model.startShareLocationIntent(lastLat, lastLng)
        }
    }

    override fun onRequestLocationReport(
        tracer: TracerModel,
        fromTime: String,
        toTime: String,
        isRaw: Int
    ) {
        view.progressBarManager(true)
        model.requestLocationReport(tracer, fromTime, toTime, isRaw)
    }
    override fun onPayment() {
        model.startPaymentIntent()
    }
    override fun onAdminWhatsApp() {
        model.startAdminWhatsAppIntent()
    }
    override fun onAdminTelegramApp() {
        model.startAdminTeleIntent()
    }

    /**
     * getTracersInArray is read after initTracerHashMap, so it reflects the new list. An empty
     * list shows a warning and leaves the socket closed.
     */
    override fun onTracersResponse(tracers: ArrayList<TracerModel>) {
        view.progressBarManager(false)
        model.initTracerHashMap(tracers)
        val tracersInArray = model.getTracersInArray()

        if (tracersInArray == null || tracersInArray.size == 0) {
            view.showMessage(R.string.no_tracer, TopAlert.AlertType.Warning)
        } else {
            view.addTracerOnMap(tracersInArray)
            // The !! holds because this branch only runs when the list was non-null.
            view.tracerExpireTimeManager(model.getTracersInArray()!!)
            model.startSocketConnection()
        }
    }

    override fun onRequestLocationReportResponse(requestLocationReportModel: RequestLocationReportModel?, tracer: TracerModel) {
        if (requestLocationReportModel != null) {
            lastRequestLocationReportToken = requestLocationReportModel.token
            // The first check runs after 2 s and sets the start time only then, so the 30 s limit
            // counts from the first check rather than from the request.
            Handler().postDelayed({
                model.checkLocationReport(lastRequestLocationReportToken, tracer)
                requestLocationReportTimeOut = System.currentTimeMillis()
            }, 2000)

        } else {
            view.progressBarManager(false)
            view.showMessage(R.string.server_err, TopAlert.AlertType.Error)
        }
    }

    override fun onCheckLocationReportResponse(checkLocationReportResponse: CheckLocationReportResponse?, tracer: TracerModel) {
        if (checkLocationReportResponse != null) {

            when (checkLocationReportResponse.requestStatus) {

                // Statuses 1 and 2 mean the report is not ready yet. For example, a reply 28 s
                // after the start schedules another check at about 30 s, while a reply at 31 s
                // ends with an error toast.
                1, 2 -> {
                    if (System.currentTimeMillis() - requestLocationReportTimeOut <= 1000 * 30) {

                        Handler().postDelayed({

                            model.checkLocationReport(lastRequestLocationReportToken, tracer)

                        }, 2000)

                    } else {
                        view.progressBarManager(false)
                        view.showToastMessage(R.string.server_err)
                    }

                }

                3 -> {
                    view.progressBarManager(false)
                    // Status 3 carries the route data. Whether route markers are drawn comes from
                    // shared preferences.
                    view.addTracerRoutOnMap(checkLocationReportResponse.data, tracer, model.getLocationReportMarkerVisibilityStatusFromSharedPreferences())
                }
            }
        } else {
            view.progressBarManager(false)
            view.showMessage(R.string.server_err, TopAlert.AlertType.Error)

        }
    }

    /**
     * A 401 or 403 logs the user out, and every other code only hides the spinner.
     */
    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?) {
        view.progressBarManager(false)
        if (errorCode == 401 || errorCode == 403) {
            model.logout()
        }
    }

    override fun onCodesClick() {
        model.startCodesActivity()
    }

    /**
     * Only tracers present both in the stored map and in this socket batch, and not marked
     * expired, are compared. A tracer missing from the batch keeps its old data.
     */
    override fun onLastLocation(socketData: HashMap<Int, TracerSocketModel>) {
        val oldData = model.getTracersInHashMap()
        var hasChanges: Boolean
        // The !! relies on the tracer list having been loaded, which is true once the socket has
        // been started by a non-empty tracer response.
        val tracers = model.getTracersInArray()!!

        for (tracer in tracers) {
            hasChanges = false
            if (oldData != null && oldData[tracer.id] != null && socketData[tracer.id] != null) {

                if (oldData[tracer.id]!!.isExpired != 1) {

                    // A change in position, course or colour moves the marker, but only while
                    // getRemainTracingMarkers is empty. The stored entry is still updated below.
                    if (
                        !(oldData[tracer.id]!!.lastLat == socketData[tracer.id]!!.lat
                                && oldData[tracer.id]!!.lastLng == socketData[tracer.id]!!.lng
                                && oldData[tracer.id]!!.lastCourse == socketData[tracer.id]!!.course
                                && oldData[tracer.id]!!.dataColor == socketData[tracer.id]!!.dataColor)
                    ) {

                        hasChanges = true

                        if(view.getRemainTracingMarkers().size == 0) {
                            view.updateMarkerData(
                                tracer.id,
                                socketData[tracer.id]!!.lat,
                                socketData[tracer.id]!!.lng,
                                socketData[tracer.id]!!.course,
                                tracer.usage.code,
                                socketData[tracer.id]!!.dataColor,
                                model.getLiveLocationPathStatusFromSharedPreferences()
                            )
                        }
                    }

                    // A change in send time, speed, accuracy or satellite count is copied onto the
                    // tracer object. The details view is then refreshed on the UI thread.
                    if (oldData[tracer.id]!!.lastSent != socketData[tracer.id]!!.sentAt
                        || oldData[tracer.id]!!.lastSpeed != socketData[tracer.id]!!.speed
                        || oldData[tracer.id]!!.lastAcc != socketData[tracer.id]!!.acc
                        || oldData[tracer.id]!!.lastSatCount != socketData[tracer.id]!!.satCount
                    ) {

                        hasChanges = true

                        tracer.lastSent = socketData[tracer.id]!!.sentAt
                        tracer.lastSpeed = socketData[tracer.id]!!.speed
                        tracer.lastAcc = socketData[tracer.id]!!.acc
                        tracer.lastSatCount = socketData[tracer.id]!!.satCount

                        view.activity.runOnUiThread { view.updateTracerDetailsView(tracer) }
                    }

                    // The stored entry is replaced whenever either group changed, so the next
                    // batch is compared against the latest values.
                    if (hasChanges) {
                        model.updateTracerData(tracer.id, socketData[tracer.id])
                    }
                }
            }
        }
    }

    /**
     * The toolbar title code is 1 for connected, -1 for a failed connection and 0 for
     * disconnected.
     */
    override fun onConnected() {
        view.updateToolbarTitle(1)
    }

    override fun onFailedConnection() {
        view.updateToolbarTitle(-1)
    }

    override fun onDisconnected() {
        view.updateToolbarTitle(0)
    }
}
