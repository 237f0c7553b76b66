/*
 * Mediates between the services view and model: user actions from the view turn into model
 * requests, and model callbacks and activity results turn into view updates. The progress bar is
 * shown before each server request and hidden in that request's success or error callback.
 * onCreate must run first, since it registers the presenter with both sides before the first load
 * of the services list.
 */
package ir.talrolor.gotracker.Activity.Services

import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.DataModel.ServiceGroupsModel
import ir.talrolor.gotracker.DataModel.ServiceModel
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import okhttp3.ResponseBody

class ServicesPresenter(private val view: ServicesView, private val model: ServicesModel) :
    ServicesView.OnViewActionListener, ServicesModel.OnDataFromServerListener,
    ServicesActivity.OnActivityResult {

    fun onCreate() {
        view.setPresenter(this@ServicesPresenter)
        model.setPresenter(this@ServicesPresenter)
        view.progressBarManager(true)
        model.getServices()
    }

    fun onDestroy() {
    }


    /**
     * Opening the edit screen needs no server call, so no progress bar is shown here.
     */
    override fun onCommitEditService(viewPosition: Int, service: ServiceModel) {
        model.startEditServiceActivity(viewPosition, service)
    }

    override fun onCommitDeleteService(viewPosition: Int, service: ServiceModel) {
        view.progressBarManager(true)
        // The delete call is keyed by both the owning tracer's id and the service's own id.
        model.deleteService(viewPosition, service.tracer.id, service.id)
    }

    override fun onAddService() {
        view.progressBarManager(true)
        model.getServiceGroups()
    }

    override fun onTryAgain() {
        view.progressBarManager(true)
        model.getServices()
    }


    override fun onServicesResponse(data: ArrayList<ServiceModel>) {
        view.progressBarManager(false)
        view.setServicesAdapter(data)
    }

    override fun onDeleteServiceDone(viewPosition: Int) {
        view.deleteSingleRowOfAdapter(viewPosition)
        view.progressBarManager(false)
    }

    /**
     * The add flow needs the groups first, so the add screen opens only after they have loaded.
     */
    override fun onServicesGroups(data: ArrayList<ServiceGroupsModel>) {
        view.progressBarManager(false)
        model.startAddServiceActivity(data)
    }


    override fun onAddServiceResult(service: ServiceModel?) {
        if (service != null) {
            view.addSingleRowOfAdapter(service)
        }
    }

    override fun onEditServiceResult(viewPosition: Int?, service: ServiceModel?) {
        // -1 is the default the activity uses when no position came back, and such a result is
        // dropped.
        if (service != null && viewPosition != null && viewPosition != -1) {
            view.updateSingleRowOfAdapter(service, viewPosition)
        }
    }


    override fun onErrorFromApi(
        errorCode: Int,
        errorBody: ResponseBody?,
        showTryAgainView: Boolean
    ) {
        view.progressBarManager(false)
        if (showTryAgainView)
            view.showTryAgainView()
        // errorCode -1 is treated as a connection failure and gets a fixed message; for any other
        // code, RetrofitErrorHandler builds the text from the code and the body.
        if (errorCode == -1) {
            view.showMessage(R.string.internet_err, TopAlert.AlertType.Error)
        } else {
            view.showMessage(
                RetrofitErrorHandler(
                    errorCode,
                    errorBody
                ).message, TopAlert.AlertType.Error
            )
        }
    }


}
