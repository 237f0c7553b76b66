/*
 * Connects the edit view to the model. It checks the form input, starts the server edit, and then
 * either closes the screen with the updated tracer or shows an error alert. Both the view and the
 * model send their events here after onCreate registers it with them.
 */
package ir.talrolor.gotracker.Activity.Tracers.EditTracer

import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.DataModel.TracerResponse
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import ir.talrolor.gotracker.Unit.StringServices

import okhttp3.ResponseBody

class EditTracerPresenter(private val view:EditTracerView, private val model: EditTracerModel) : EditTracerView.OnViewActionListener,
    EditTracerModel.OnDataFromServerListener {

    fun onCreate() {
        view.setPresenter(this)
        model.setPresenter(this)
    }

    override fun onCommitEditTracer(viewPosition: Int, tracerId: String, title: String, driverName: String, simNumber: String, usageId: Int, fuelUsage: String) {
        // Checks run in order and only the first failure is shown. For example, the title "ab"
        // gives the title message even when the SIM number is also invalid.
        if (title.length<3){
            view.showToastMessage(R.string.invalid_tracer_title)
        }else if (driverName.length<3){
            view.showToastMessage(R.string.invalid_driverName)
        }else if (!StringServices.isValidPhoneNumber(simNumber)){
            view.showToastMessage(R.string.invalid_simNumber)
        }else if (fuelUsage.isEmpty()){
            view.showToastMessage(R.string.invalid_fuelUsage)
        }else{
            view.progressBarManager(true)
            model.editTracer(viewPosition,tracerId,title,driverName,simNumber,usageId,fuelUsage)
        }
    }

    override fun onEditTracerDone(viewPosition: Int, tracerResponse: TracerResponse?) {
        view.progressBarManager(false)
        // On a null response the progress bar is hidden but the screen stays open and no message
        // appears.
        if (tracerResponse !=null)
            model.finishActivityWithResult(viewPosition,tracerResponse.tracer)

    }

    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?) {
        view.progressBarManager(false)
        // -1 means the request got no server response. Other codes are turned into text by
        // RetrofitErrorHandler.
        if (errorCode==-1){
            view.showMessage(R.string.internet_err, TopAlert.AlertType.Error)
        }else{
            view.showMessage(RetrofitErrorHandler(errorCode,errorBody).message, TopAlert.AlertType.Error)
        }
    }

    fun onDestroy() {

    }


}
