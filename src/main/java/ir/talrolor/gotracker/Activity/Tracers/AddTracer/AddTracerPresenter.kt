/*
 * Validates the add-tracer form, asks the model to submit it, and maps the server outcome back
 * onto the view. Checks run in a fixed order, and only the first failing one is reported as a
 * toast. The progress bar is shown before submitting and hidden in both the success and the error
 * callback.
 */
package ir.talrolor.gotracker.Activity.Tracers.AddTracer

import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.DataModel.TracerResponse
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import ir.talrolor.gotracker.Unit.StringServices
import okhttp3.ResponseBody

class AddTracerPresenter(private val view: AddTracerView, private val model: AddTracerModel) : AddTracerView.OnViewActionListener, AddTracerModel.OnDataFromServerListener {




    fun onCreate() {
        view.setPresenter(this)
        model.setPresenter(this@AddTracerPresenter)
    }

    fun onDestroy() {

    }

    override fun onCommitAddTracer(serialCode: String, starterCode: String, title: String, driverName: String, simNumber: String, usageId: Int, fuelUsage: String) {
        // For example, serial "12345" (length 5) shows invalid_serialNumber even if later fields
        // are also wrong, while a 6-character serial passes this check.
        if (serialCode.length < 6) {
            //show err message

            view.showToastMessage(R.string.invalid_serialNumber)
        } else if (starterCode.length < 6) {
            //show err message

            view.showToastMessage(R.string.invalid_starterCode)
        } else if (title.length < 3) {
            //show err message

            view.showToastMessage(R.string.invalid_tracer_title )
        } else if (driverName.length < 3) {
            //show err message

            view.showToastMessage(R.string.invalid_driverName)
        } else if (!StringServices.isValidPhoneNumber(simNumber)) {
            //show err message

            view.showToastMessage(R.string.invalid_simNumber)
        } else if (fuelUsage.isEmpty()) {
            //show err message

            view.showToastMessage(R.string.invalid_fuelUsage)
        } else {

            view.progressBarManager(true)

            model.addTracer(serialCode, starterCode, title, driverName, simNumber, usageId, fuelUsage)
        }
    }

    override fun onAddTracerDone(tracerResponse:TracerResponse?) {
        view.progressBarManager(false)

        // A null response only hides the progress bar and leaves the screen open.
        if (tracerResponse != null){
            model.finishActivityWithResult(tracerResponse.tracer)
        }
    }

    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?) {
        view.progressBarManager(false)

        // A code of -1 shows the internet_err string; any other code is turned into a message by
        // RetrofitErrorHandler from the code and the error body.
        if (errorCode == -1) {
            view.showMessage(R.string.internet_err,TopAlert.AlertType.Error)
        } else {
            val retrofitErrorHandler = RetrofitErrorHandler(errorCode, errorBody)
            view.showMessage(retrofitErrorHandler.message,TopAlert.AlertType.Error)
        }
    }

}
