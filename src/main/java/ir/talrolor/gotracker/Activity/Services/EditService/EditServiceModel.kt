/*
 * Sends an edit request for one service and turns its outcome into presenter callbacks, then
 * closes the activity, optionally returning the edited service to the caller. setPresenter must be
 * called before editService, since both response callbacks use the lateinit presenter.
 */
package ir.talrolor.gotracker.Activity.Services.EditService

import android.app.Activity
import android.content.Intent
import ir.talrolor.gotracker.DataModel.ServiceModel
import ir.talrolor.gotracker.DataModel.ServiceResponse
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import okhttp3.ResponseBody

class EditServiceModel(private val activity: Activity) {

    private lateinit var presenter: EditServicePresenter

    fun setPresenter(presenter: EditServicePresenter) {
        this.presenter = presenter
    }

    /**
     * viewPosition is not sent to the server; the listener captures it so the presenter can hand
     * it back in the activity result.
     */
    fun editService(viewPosition: Int, tracerId: Int, serviceId : Int, serviceTitle: String, duration: Int) {
        val responseListener = object : ResponseInterface {

            override fun onSuccess(data: Any?) {
                // A payload of any other type becomes null.
                val editServiceResponse = data as? ServiceResponse
                presenter.onEditServiceDone(viewPosition, editServiceResponse)
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody)
            }

        }
        ApiClients.editService(tracerId, serviceId, serviceTitle, duration, responseListener)
    }

    fun finishActivity() {
        activity.finish()
    }

    /**
     * The caller reads the edited service and its list position from the "service" and
     * "viewPosition" extras, the same keys the activity reads its input from.
     */
    fun finishActivityWithResult(viewPosition: Int, data: ServiceModel) {
        val resultIntent = Intent()
        resultIntent.putExtra("service", data)
        resultIntent.putExtra("viewPosition", viewPosition)
        activity.setResult(Activity.RESULT_OK, resultIntent)
        activity.finish()
    }
    
    interface OnDataFromServerListener {
        fun onEditServiceDone(viewPosition: Int, serviceResponse: ServiceResponse?)
        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?)
    }
    
}
