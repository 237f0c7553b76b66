/*
 * Validates the edited title and duration, starts the edit request through the model and reacts to
 * its result. On success the screen closes with the updated service; on failure the progress bar
 * is hidden and an error alert is shown. onCreate registers this presenter with view and model and
 * must run before any input or response arrives.
 */
package ir.talrolor.gotracker.Activity.Services.EditService

import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.DataModel.ServiceResponse
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import okhttp3.ResponseBody

class EditServicePresenter(private val view: EditServiceView, private val model: EditServiceModel) :
    EditServiceView.OnViewActionListener, EditServiceModel.OnDataFromServerListener {

    fun onCreate() {
        view.setPresenter(this)
        model.setPresenter(this)
    }

    override fun onCommitEditService(
        viewPosition: Int,
        tracerId: Int,
        serviceId: Int,
        serviceTitle: String,
        duration: String
    ) {
        // Checks run in order, so only the first failing one is reported; title "ab" with an empty
        // duration shows just invalid_service_title.
        when {
            serviceTitle.length < 3 -> view.showToastMessage(R.string.invalid_service_title)
            duration.isEmpty() -> view.showToastMessage(R.string.invalid_duration)
            else -> {
                view.progressBarManager(true)
                model.editService(viewPosition, tracerId, serviceId, serviceTitle, duration.toInt())
            }
        }
    }

    override fun onEditServiceDone(viewPosition: Int, serviceResponse: ServiceResponse?) {
        // A null response leaves the screen open and shows nothing.
        serviceResponse?.run {
            model.finishActivityWithResult(viewPosition, serviceResponse.data)
        }
    }

    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?) {
        view.progressBarManager(false)
        // -1 signals that the request did not reach the server
        if (errorCode == -1) {
            view.showMessage(R.string.internet_err, TopAlert.AlertType.Error)
        } else {
            // Other codes are turned into display text by RetrofitErrorHandler from the code and
            // the error body.
            val errorMessage = RetrofitErrorHandler(errorCode, errorBody).message
            view.showMessage(errorMessage, TopAlert.AlertType.Error)
        }
    }

    fun onDestroy() {
    }

}
