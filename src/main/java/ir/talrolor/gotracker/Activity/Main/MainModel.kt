/*
 * Backs the main map screen: it fetches tracers and location reports through ApiClients and passes
 * each result to the presenter, runs a Socket.IO connection that authenticates with Auth.token and
 * pushes last-known tracer positions, and launches the other screens and the map, share, payment
 * and chat intents from the hosting Activity. Each request builds a ResponseInterface whose
 * onSuccess checks the response type before calling the presenter. Tracers are cached in a map
 * keyed by id that stays null until initTracerHashMap runs, and updateTracerData patches entries
 * in that map with socket data.
 */
package ir.talrolor.gotracker.Activity.Main

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

import androidx.core.app.ActivityCompat

import com.google.gson.Gson

import io.socket.client.IO
import io.socket.client.Socket

import ir.talrolor.gotracker.Activity.About.AboutActivity
import ir.talrolor.gotracker.Activity.Invoices.InvoicesActivity
import ir.talrolor.gotracker.Activity.Login.LoginActivity
import ir.talrolor.gotracker.Activity.Notifications.NotificationsActivity
import ir.talrolor.gotracker.Activity.Profile.ProfileActivity
import ir.talrolor.gotracker.Activity.Services.ServicesActivity
import ir.talrolor.gotracker.Activity.Settings.SettingsActivity
import ir.talrolor.gotracker.Activity.Tracers.TracersActivity
import ir.talrolor.gotracker.Activity.Tracers.offlinesetting.OfflineTracerSettingsActivity
import ir.talrolor.gotracker.DataModel.CheckLocationReportResponse
import ir.talrolor.gotracker.DataModel.RequestLocationReportModel
import ir.talrolor.gotracker.DataModel.RequestLocationReportResponse
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.DataModel.TracerSocketModel
import ir.talrolor.gotracker.DataModel.TracersResponse
import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import ir.talrolor.gotracker.Unit.Network.RetrofitClient
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

/**
 * Glue between the main screen and the server. setPresenter must run before any request or socket
 * start; every callback reaches the presenter through one of the three listener interfaces below.
 */
class MainModel(private val activity: Activity) {
    /**
     * Being lateinit, any callback that fires before setPresenter throws
     * UninitializedPropertyAccessException instead of being dropped.
     */
    private lateinit var presenter: MainPresenter
    /**
     * Null until the first startSocketConnection, so calling closeSocketConnection before that
     * does nothing.
     */
    private var socket : Socket?=null
    /**
     * Null means the tracer list was never loaded, which getTracersInArray and getTracersInHashMap
     * report as null rather than as an empty collection.
     */
    private var tracers : HashMap<Int,TracerModel>?=null


    fun setPresenter(presenter: MainPresenter){
        this.presenter=presenter
    }

    fun getTracers(){
        val responseInterface = object : ResponseInterface {
            override fun onSuccess(response: Any?) {
                val data = if(response is TracersResponse) response else null
                presenter.onTracersResponse(data!!.tracers)
            }
            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody)
                // Only a failed tracer fetch also calls onCodesClick after reporting the error;
                // the other requests just report it.
                presenter.onCodesClick()
            }
        }
        ApiClients.getTracers(responseInterface)
    }

    fun requestLocationReport(tracer: TracerModel,fromTime:String,toTime:String,isRaw:Int){
        val responseInterface = object : ResponseInterface {
            override fun onSuccess(response: Any?) {
                val data:RequestLocationReportResponse? = if(response is RequestLocationReportResponse) response else null
                // The tracer passed in is handed back with the result, so the presenter knows
                // which tracer the report belongs to.
                presenter.onRequestLocationReportResponse(data!!.data,tracer)
            }
            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody)
            }
        }
        ApiClients.requestLocationReport(tracer.id,fromTime,toTime,isRaw,responseInterface)
    }

    fun checkLocationReport(reportToken:String,tracer: TracerModel){
        val responseInterface = object : ResponseInterface {
            override fun onSuccess(response: Any?) {
                val data = if(response is CheckLocationReportResponse) response else null
                // Unlike the other requests, a response of any other type is passed on as null, so
                // the presenter has to handle a null report.
                presenter.onCheckLocationReportResponse(data,tracer)
            }
            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody)
            }
        }
        ApiClients.checkLocationReport(reportToken,responseInterface)
    }

    private fun unsubscribeNotification(notificationKeyMd5:String){
        // Both callbacks ignore the outcome, so logout goes on whether or not the server accepts
        // the unsubscribe.
        val responseInterface = object : ResponseInterface {
            override fun onSuccess(response: Any?) {}
            override fun onError(errorCode: Int, errorBody: ResponseBody?) {}
        }
        ApiClients.unsubscribeNotification(notificationKeyMd5,responseInterface)
    }

    fun startSocketConnection(){
        // Any earlier socket is closed first so that repeated calls do not leave two connections
        // receiving the same events.
        closeSocketConnection()
        socket = IO.socket(RetrofitClient.BASE_URL_SOCKET)
        socket?.on(Socket.EVENT_CONNECT) {
            presenter.onConnected()
        }
        val data = JSONObject()
        data.put("token",Auth.token)
        // Emitted before connect(); the Socket.IO client buffers emits made while disconnected and
        // sends them once connected.
        socket?.emit("authenticate",data)

        // A status of 0 (or an unreadable reply) means authentication failed
        socket?.on("authenticate") {
            try {
                val responseData = JSONObject(it[0].toString())
                // Any status other than 0 leaves the socket open and reports nothing here; success
                // reaches the presenter only through EVENT_CONNECT.
                if(responseData.getInt("status")==0){
                    socket?.close()
                    presenter.onFailedConnection()
                }
            }catch (e:Exception){
                socket?.close()
                presenter.onFailedConnection()
            }
        }

        // Echo the server's heartbeat back to keep the connection alive
        socket?.on("heartbeat") {
            // The first argument is sent back unchanged under the same event name.
            socket?.emit("heartbeat", it[0])
        }

        socket?.on("lastLocations") {
            // A fresh map is built for every batch, so the presenter gets only the tracers in this
            // message; if two entries share id 7, the later one wins.
            var lastLocationHashMap = HashMap<Int,TracerSocketModel>()
            val responseData = JSONArray(it[0].toString())
                for (i in 0 until responseData.length()) {
                    val item = Gson().fromJson(responseData.getJSONObject(i).toString(), TracerSocketModel::class.java)
                    lastLocationHashMap[item.id]=item
                }

            presenter.onLastLocation(lastLocationHashMap)

        }
        socket?.on(Socket.EVENT_DISCONNECT) {
            presenter.onDisconnected()
        }

        socket?.on("reconnect") {
            // Rebuilds the socket from scratch, which closes the current one, re-sends
            // authenticate with the current token and registers every handler again.
            startSocketConnection()
        }

        // All handlers are registered before connecting so no early event arrives without a
        // listener.
        socket?.connect()
    }

    fun closeSocketConnection(){
        socket?.close()
    }

    fun initTracerHashMap(tracers:List<TracerModel>){
        // Replaces any earlier map; for input ids 3, 5, 3 the map ends with two entries and id 3
        // holds the later tracer.
        this.tracers=HashMap()
        tracers.forEach {
            this.tracers!![it.id]=it
        }
    }

    fun getTracersInArray() : ArrayList<TracerModel>?{
        // Returns a new list, in HashMap iteration order rather than the order the server sent.
        return if(tracers!=null) ArrayList(tracers!!.values) else null
    }

    fun startCodesActivity(){
        val intent = Intent(activity, OfflineTracerSettingsActivity::class.java)
        activity.startActivity(intent)
    }

    /**
     * Hands out the live map itself, so changes made by the caller alter this cache.
     */
    fun getTracersInHashMap() : HashMap<Int,TracerModel>?=tracers

    fun updateTracerData(id:Int,tracerSocketModel: TracerSocketModel?){
        // Does nothing if the map is not loaded or the id is unknown; otherwise copies seven
        // socket fields into the cached tracer.
        tracers?.get(id)?.apply {
            lastLat=tracerSocketModel!!.lat
            lastLng=tracerSocketModel.lng
            lastSent=tracerSocketModel.sentAt
            lastSpeed=tracerSocketModel.speed
            lastAcc=tracerSocketModel.acc
            lastCourse=tracerSocketModel.course
            dataColor=tracerSocketModel.dataColor
            tracers?.put(id,this)
        }
    }

    fun isGoogleMapsInstalled(): Boolean {
        return try {
            // getApplicationInfo throws NameNotFoundException when the package is absent, which
            // maps to false.
            activity.packageManager.getApplicationInfo("com.google.android.apps.maps", 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Defaults when a key was never saved: map position 0, max zoom 50, live path off, report
     * markers visible, and an empty notification key.
     */
    fun getDefaultMapFromSharedPreferences() = SharedPreferenceHelper.getInt("default_map_position",0)
    fun getMaxMapZoomFromSharedPreferences() = SharedPreferenceHelper.getInt("max_map_zoom",50)
    fun getLiveLocationPathStatusFromSharedPreferences() = SharedPreferenceHelper.getBoolean("live_location_path_status",false)
    fun getLocationReportMarkerVisibilityStatusFromSharedPreferences() = SharedPreferenceHelper.getBoolean("location_report_marker_visibility_status",true)
    private fun getNotificationKeyMd5FromSharedPreferences() = SharedPreferenceHelper.getString("notification_key_md5","")

    fun startGoogleMapNavigationIntent(lastLat:String,lastLng:String){
        // The intent is pinned to the Google Maps package, so startActivity throws
        // ActivityNotFoundException if it is absent; isGoogleMapsInstalled lets callers check
        // first.
        val gmmIntentUri = Uri.parse("google.navigation:q=$lastLat,$lastLng")
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        mapIntent.setPackage("com.google.android.apps.maps")
        activity.startActivity(mapIntent)
    }

    fun startNavigationIntent(lastLat:String,lastLng:String){
        // Coordinates are inserted as given; for 35.7 and 51.4 the URI is
        // geo:35.7,51.4?q=35.7,51.4, where the q part makes map apps drop a pin.
        val geoUri = "geo:$lastLat,$lastLng?q=$lastLat,$lastLng"
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(geoUri)))
    }

    fun startShareLocationIntent(lat:String,lng:String){
        val shareBody = "http://maps.google.com/?q=$lat,$lng"
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, "مکان ردیاب")
        intent.putExtra(Intent.EXTRA_TEXT, shareBody)
        activity.startActivity(Intent.createChooser(intent, "اشتراک گذاری مکان ردیاب"))
    }

    fun startPaymentIntent(){
        // Opens the payment page in an app the user picks, passing the current Auth.token as a
        // query parameter.
        val intent = Intent.createChooser(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("${RetrofitClient.BASE_URL}/payment/?token=${Auth.token}")
            ), "Go Tracker"
        )
        activity.startActivity(intent)
    }

    fun startProfileActivity(){
        val intent = Intent(activity, ProfileActivity::class.java)
        activity.startActivity(intent)
        // Profile and Settings finish the main screen, while the other screens keep it on the back
        // stack.
        activity.finish()
    }

    fun startTracersActivity(tracers:ArrayList<TracerModel>){
        val intent = Intent(activity, TracersActivity::class.java)
        // Receiving screens read the list under the key "tracers".
        intent.putExtra("tracers",tracers)
        activity.startActivity(intent)
    }

    fun startNotificationsActivity(tracers:ArrayList<TracerModel>){
        val intent = Intent(activity, NotificationsActivity::class.java)
        intent.putExtra("tracers",tracers)
        activity.startActivity(intent)
    }

    fun startServicesActivity(tracers:ArrayList<TracerModel>){
        val intent = Intent(activity, ServicesActivity::class.java)
        intent.putExtra("tracers",tracers)
        activity.startActivity(intent)
    }

    fun startInvoicesActivity(){
        val intent = Intent(activity, InvoicesActivity::class.java)
        activity.startActivity(intent)
    }

    fun startSettingsActivity(){
        val intent = Intent(activity, SettingsActivity::class.java)
        activity.startActivity(intent)
        activity.finish()
    }

    fun startAboutActivity(){
        val intent = Intent(activity, AboutActivity::class.java)
        activity.startActivity(intent)
    }

    fun requestLocationPermissions(){
        // The activity's onRequestPermissionsResult receives 1905 as the request code for this
        // prompt.
        ActivityCompat.requestPermissions(
            activity, arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ), 1905
        )
    }

    fun logout(){
        // The key is read before clearSharedPreferences below; an empty key means there is no
        // subscription, so no request is sent.
        if(getNotificationKeyMd5FromSharedPreferences().isNotEmpty()) unsubscribeNotification(getNotificationKeyMd5FromSharedPreferences())
        val intent = Intent(activity, LoginActivity::class.java)
        // CLEAR_TASK together with NEW_TASK removes the whole back stack, so Back from the login
        // screen cannot return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        SharedPreferenceHelper.clearSharedPreferences()
        activity.startActivity(intent)
    }

    fun startAdminTeleIntent(){
        val context : Context = activity.applicationContext
        // When Telegram is installed the link is pinned to it; otherwise any app that handles the
        // link opens it.
        if(isAppAvailable( context,"org.telegram.messenger" ))
        {
            val uri = Uri.parse( "https://telegram.me/+989000000000" )
            val telegramIntent =  Intent(Intent.ACTION_VIEW, uri )
            telegramIntent.setPackage( "org.telegram.messenger" )
            activity.startActivity( telegramIntent )

        } else {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://telegram.me/+989000000000")))
        }
    }

    fun startAdminWhatsAppIntent(){
        // No installed-app check here; whatever app handles the link is used.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/+989000000000")))
    }

    private fun isAppAvailable(context: Context, packageName:String):Boolean
    {
        val pm = context.packageManager
        return try {
            // Only whether the package exists matters; the returned info is discarded.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            true
        } catch (e:PackageManager.NameNotFoundException) {
            false
        }
    }

    fun finishActivity(){
        activity.finish()
    }

    /**
     * Every method here is called on presenter by the request callbacks above.
     */
    interface OnDataFromServerListener{
        fun onTracersResponse(tracers:ArrayList<TracerModel>)
        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?)
        fun onCodesClick()
        fun onRequestLocationReportResponse(requestLocationReportModel: RequestLocationReportModel?,tracer: TracerModel)
        /**
         * Receives null whenever the check response was not a CheckLocationReportResponse.
         */
        fun onCheckLocationReportResponse(checkLocationReportResponse: CheckLocationReportResponse?,tracer: TracerModel)
    }

    interface OnSocketData{
        fun onLastLocation(socketData:HashMap<Int,TracerSocketModel>)
    }

    /**
     * onFailedConnection fires after the socket has already been closed because authentication
     * failed or its reply could not be parsed.
     */
    interface OnSocketStatusChange{
        fun onConnected()
        fun onDisconnected()
        fun onFailedConnection()
    }
}
