/*
 * Decides what the tracer screen does in response to user actions from TracersView, API outcomes
 * from TracersModel, and activity and permission results from TracersActivity. It tells the view
 * what to show and asks the model to call the server or open another screen. Each network call
 * shows the progress bar first, and its success or error callback hides it again; errors are shown
 * as a toast, where code -1 gets a fixed message. A Handler schedules repeated camera permission
 * requests and is cleared in onDestroy.
 */
package ir.talrolor.gotracker.Activity.Tracers

import android.content.pm.PackageManager
import android.os.Handler

import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.DataModel.GetStarterCodeModel
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler

import okhttp3.ResponseBody

/**
 * The activity, the view and the model call the presenter through these four interfaces.
 */
class TracersPresenter(private val view: TracersView, private val model: TracersModel): TracersView.OnViewActionListener,
    TracersModel.OnDataFromServerListener,
    TracersActivity.OnActivityResult,
    TracersActivity.PermissionResultListener
{
    // The no-argument Handler binds to the Looper of the thread that builds the presenter, so
    // delayed requests run on that thread.
    private val handler = Handler()

    /**
     * mvp : presenter
     */
    //***********************************************************************************************
    fun onCreate() {
        view.setPresenter(this)
                model.setPresenter(this)
    }
    fun onDestroy() {
        // A permission request still waiting for its delay belongs to this screen only.
        handler.removeCallbacksAndMessages(null)
    }



    //***********************************************************************************************
    // Events
    override fun onTracerCharge(simNumber: String) {
        model.startChargeTracerSimCardIntent(simNumber)
    }
    override fun onTracerSettings(tracer: TracerModel) {
        model.startTracerSettingActivity(tracer)
    }
    override fun onRemoteControl(tracer: TracerModel) {
        model.startTracerRemoteControl(tracer)
    }

    override fun onAddTracer() {
        view.showAddTracerModeDialog()
    }
    override fun onEditTracer(viewPosition: Int, tracer: TracerModel) {
        model.startEditTracerActivity(viewPosition, tracer)
    }
    override fun onDeleteTracerCommit(viewPosition: Int, tracer: TracerModel) {
        // Call Model
        view.progressBarManager(true)
        // Only the id goes to the server; the position is kept so that onDeleteTracerDone can
        // remove the matching row.
        model.deleteTracer(viewPosition, tracer.id)
    }
    override fun onAddTracerBarcode() {
        // Without the permission, the request goes out and, once answered, comes back through
        // onCameraPermissionChanged, which opens the scanner if the permission was granted.
        if (model.checkCameraPermission())      model.startBarcodeScannerActivity()
        else                                    model.requestCameraPermissions()
    }
    override fun onAddTracerIMEI() {
        view.showAddTracerIMEIDialog()
    }
    override fun onAddTracerIMEICommit(imei: String) {
        // Call Model
        view.progressBarManager(true)
        model.getStarterCode(imei)
    }
    override fun onAddTracerManual() {
        model.startAddTracerActivity()
    }



    //***********************************************************************************************
    // Api Responses
    override fun onDeleteTracerDone(viewPosition: Int) {
        view.progressBarManager(false)
        view.deleteSingleRowOfAdapter(viewPosition)
    }
    override fun onStarterCode(starterCode: GetStarterCodeModel?) {
        view.progressBarManager(false)
        // A null starter code still opens the add screen, as the manual path does.
        model.startAddTracerActivity(starterCode)
    }



    //***********************************************************************************************
    override fun onBarcodeResult(starterCode: GetStarterCodeModel?) {
        model.startAddTracerActivity(starterCode)
    }
    override fun onAddTracerResult(tracer: TracerModel?) {
        if (tracer != null)     view.addSingleRowOfAdapter(tracer)
    }
    override fun onEditTracerResult(viewPosition: Int?, tracer: TracerModel?) {
        // -1 is the default TracersActivity reads when the position extra is missing, so such a
        // result updates no row.
        if (tracer != null && viewPosition != null && viewPosition != -1)       view.updateSingleRowOfAdapter(tracer, viewPosition)
    }
    override fun onCameraPermissionChanged(grantResults: IntArray) {
        // An empty grantResults array counts as a denial and also gets the warning.
        if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED)
            view.showMessage(R.string.camera_permission, TopAlert.AlertType.Warning)

        // Ask again after a short delay until the camera permission is granted, while the system
        // would still show its dialog
        if (model.checkCameraPermission()){
            model.startBarcodeScannerActivity()
        }
        else if (model.shouldShowCameraPermissionRationale()) handler.postDelayed({
            // Example: if the user denies once, the rationale check returns true and the request
            // repeats after 3500 ms; if the system will no longer ask, only the warning shows and
            // nothing repeats.
            model.requestCameraPermissions()
        }, 3500)
    }



    //***********************************************************************************************
    // Errors
    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?) {
        // Hide Dialogs
        view.progressBarManager(false)

        // Show Error
        when (errorCode) {
            -1                                      -> view.showToastMessage(R.string.internet_err)
            else                                 -> view.showToastMessage(RetrofitErrorHandler(errorCode, errorBody).message)
        }
    }
}
