/*
 * Carries out the tracer screen's side effects for the presenter: server calls through ApiClients,
 * camera permission checks and requests, and launching the other tracer screens. Each network call
 * wraps its outcome in a ResponseInterface whose success and error branches call back into the
 * presenter, so setPresenter must have run before any request completes. Screens that return
 * something are started for a result with codes 1905, 1906 and 1907, which
 * TracersActivity.onActivityResult matches; the settings and remote control screens are started
 * without one.
 */
package ir.talrolor.gotracker.Activity.Tracers

import android.Manifest
import android.app.Activity
import android.content.Intent

import androidx.core.app.ActivityCompat

import ir.talrolor.gotracker.Activity.Tracers.AddTracer.AddTracerActivity
import ir.talrolor.gotracker.Activity.Tracers.BarcodeScanner.BarcodeScannerActivity
import ir.talrolor.gotracker.Activity.Tracers.EditTracer.EditTracerActivity
import ir.talrolor.gotracker.Activity.Tracers.RemoteControl.RemoteControlActivity
import ir.talrolor.gotracker.Activity.Tracers.Setting.TracerSettingsActivity
import ir.talrolor.gotracker.DataModel.GetStarterCodeModel
import ir.talrolor.gotracker.DataModel.GetStarterCodeResponse
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import ir.talrolor.gotracker.Unit.PermissionService
import ir.talrolor.gotracker.Unit.StringServices

import okhttp3.ResponseBody

class TracersModel(private val activity: Activity) {

    /**
     * mvp : model
     */
    //***********************************************************************************************
    private lateinit var presenter: TracersPresenter
    /**
     * Called from TracersPresenter.onCreate; until then, any callback below would hit an
     * uninitialized lateinit field.
     */
    fun setPresenter(presenter: TracersPresenter) {
        this.presenter = presenter
    }



    //***********************************************************************************************
    interface OnDataFromServerListener {
        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?)
        fun onDeleteTracerDone(viewPosition: Int)
        fun onStarterCode(starterCode: GetStarterCodeModel?)
    }
    // Delete Tracer
    fun deleteTracer(viewPosition: Int, tracerId: Int) {
        // The callback captures viewPosition, so on success the row removed is the one the delete
        // was started for; it is not looked up again by tracerId.
        val responseInterface = object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                presenter.onDeleteTracerDone(viewPosition)
            }
            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody)
            }
        }
        ApiClients.deleteTracer(tracerId, responseInterface)
    }
    // Get Starter Code
    fun getStarterCode(imei: String) {
        val responseInterface = object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                // A payload that is not a GetStarterCodeResponse becomes null, and the presenter
                // then opens the add screen without a starter code, just as the manual path does.
                val response = data as? GetStarterCodeResponse
                presenter.onStarterCode(response?.data)
            }
            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody)
            }
        }
        ApiClients.getStarterCode(imei, responseInterface)
    }



    //***********************************************************************************************
    // Permission
    fun checkCameraPermission(): Boolean {
        return PermissionService(activity).checkPermission(Manifest.permission.CAMERA)
    }
    fun requestCameraPermissions() {
        // The outcome comes back through TracersActivity.onRequestPermissionsResult under this
        // same 1905.
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), 1905)
    }
    /** False once the user has denied for good: the system would show no dialog again. */
    fun shouldShowCameraPermissionRationale(): Boolean {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)
    }

    // Activity Methods
    fun finishActivity() {
        activity.finish()
    }
    fun startBarcodeScannerActivity() {
        val intent = Intent(activity, BarcodeScannerActivity::class.java)
        activity.startActivityForResult(intent, 1907)
    }
    /**
     * Called with no argument from the manual path, and with a possibly null code after a barcode
     * scan or an IMEI lookup.
     */
    fun startAddTracerActivity(starterCode: GetStarterCodeModel? = null) {
        val intent = Intent(activity, AddTracerActivity::class.java)
        intent.putExtra("starterCode", starterCode)
        activity.startActivityForResult(intent, 1905)
    }
    fun startEditTracerActivity(viewPosition: Int, tracer: TracerModel) {
        val intent = Intent(activity, EditTracerActivity::class.java)
            intent.putExtra("tracer", tracer)
            // The position travels with the intent so that the edit result can be matched to the
            // row it came from.
            intent.putExtra("viewPosition", viewPosition)
        activity.startActivityForResult(intent, 1906)
    }
    fun startTracerSettingActivity(tracer: TracerModel) {
        val intent = Intent(activity, TracerSettingsActivity::class.java)
        intent.putExtra("tracer", tracer)
        // Started without a result code, so nothing from this screen reaches onActivityResult; the
        // same holds for the remote control screen.
        activity.startActivity(intent)
    }
    fun startTracerRemoteControl(tracer: TracerModel) {
        val intent = Intent(activity, RemoteControlActivity::class.java)
        intent.putExtra("tracer", tracer)
        activity.startActivity(intent)
    }
    fun startChargeTracerSimCardIntent(simNumber: String) {
        val intent = Intent(Intent.ACTION_VIEW)
                           // The SIM number is inserted into a USSD string, which StringServices
                           // turns into the URI for this ACTION_VIEW intent.
                           intent.data = StringServices.ussdToCallableUri("*733*2*$simNumber#")
        activity.startActivity(intent)
    }
}
