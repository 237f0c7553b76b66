/*
 * Performs the network calls and screen navigation for the services screen and reports each
 * outcome back to the presenter. Each API method wraps a ResponseInterface whose onSuccess and
 * onError forward to a matching presenter callback, so setPresenter must be called before any
 * request is made. Navigation starts the add and edit screens for a result with request codes 1905
 * and 1906, and the hosting activity matches these codes in onActivityResult.
 */
package ir.talrolor.gotracker.Activity.Services

import android.app.Activity
import android.content.Intent
import ir.talrolor.gotracker.Activity.Services.AddService.AddServiceActivity
import ir.talrolor.gotracker.Activity.Services.EditService.EditServiceActivity
import ir.talrolor.gotracker.DataModel.ServiceGroupsModel
import ir.talrolor.gotracker.DataModel.ServiceGroupsResponse
import ir.talrolor.gotracker.DataModel.ServiceModel
import ir.talrolor.gotracker.DataModel.ServicesResponse
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import okhttp3.ResponseBody

/**
 * tracers is the list handed over by the hosting activity and is passed on unchanged to the add
 * screen.
 */
class ServicesModel (private val activity: Activity, val tracers: ArrayList<TracerModel>) {

    private lateinit var presenter: ServicesPresenter

    fun setPresenter(presenter: ServicesPresenter) {
        this.presenter = presenter
    }

    fun getServices() {
        val responseInterface = object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                val response = data as? ServicesResponse
                // The data list of the response goes straight to the presenter, which builds a
                // fresh adapter from it.
                presenter.onServicesResponse(response!!.data)
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                // true makes the presenter swap the list for the retry view, since the screen has
                // nothing to show without this list.
                presenter.onErrorFromApi(errorCode, errorBody, true)
            }
        }
        ApiClients.getServices(responseInterface)
    }

    /**
     * viewPosition is not sent to the server; it is carried through the callback so that the
     * presenter can remove that row once the server confirms.
     */
    fun deleteService(viewPosition: Int, tracerId: Int, serviceId: Int) {
        val responseInterface = object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                presenter.onDeleteServiceDone(viewPosition)
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                // false keeps the current list on screen after a failed delete, so only an error
                // message is shown.
                presenter.onErrorFromApi(errorCode, errorBody, false)
            }
        }
        ApiClients.deleteService(tracerId, serviceId, responseInterface)
    }

    fun getServiceGroups() {
        val responseInterface = object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                val response = data as? ServiceGroupsResponse
                presenter.onServicesGroups(response!!.data)
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                // Passing true here means a failed group load also hides the already loaded list
                // behind the retry view.
                presenter.onErrorFromApi(errorCode, errorBody, true)
            }
        }
        ApiClients.getServiceGroups(responseInterface)
    }

    fun startAddServiceActivity(data: ArrayList<ServiceGroupsModel>) {
        val intent = Intent(activity, AddServiceActivity::class.java)
        intent.putExtra("tracers", tracers)
        intent.putExtra("servicesGroups", data)
        // 1905 must match the add-result code checked in ServicesActivity.onActivityResult.
        activity.startActivityForResult(intent, 1905)
    }

    fun startEditServiceActivity(viewPosition: Int, service: ServiceModel) {
        val intent = Intent(activity, EditServiceActivity::class.java)
        intent.putExtra("service", service)
        // The edit result is applied only if a viewPosition extra comes back with it, so the
        // position is sent along here.
        intent.putExtra("viewPosition", viewPosition)
        activity.startActivityForResult(intent, 1906)
    }

    fun finishActivity() {
        activity.finish()
    }

    interface OnDataFromServerListener {
        fun onServicesResponse(data: ArrayList<ServiceModel>)
        fun onDeleteServiceDone(viewPosition: Int)
        fun onServicesGroups(data: ArrayList<ServiceGroupsModel>)
        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?, showTryAgainView: Boolean)
    }
}
