/*
 * Sends the add-service request and closes the activity. addService passes its arguments to
 * ApiClients and forwards either callback to the presenter. That presenter comes from
 * setPresenter, which must run before any request because the field is lateinit.
 * finishActivityWithResult returns the created service to the caller as the "service" extra with
 * RESULT_OK.
 */
package ir.talrolor.gotracker.Activity.Services.AddService

import android.app.Activity
import android.content.Intent
import ir.talrolor.gotracker.DataModel.ServiceModel
import ir.talrolor.gotracker.DataModel.ServiceResponse
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import okhttp3.ResponseBody

class AddServiceModel(private val activity: Activity) {
    private lateinit var presenter: AddServicePresenter

    /**
     * The two outcomes addService reports; the presenter implements them.
     */
    interface OnDataFromServerListener {
        fun onAddServiceDone(serviceResponse: ServiceResponse?)

        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?)
    }

    fun setPresenter(presenter: AddServicePresenter) {
        this.presenter = presenter
    }

    fun addService(tracerId: Int, groupId: Int, serviceTitle: String, startedAt: String, duration: Int) {
        ApiClients.addService(tracerId, groupId, serviceTitle, startedAt, duration, object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                // A success payload that is not a ServiceResponse arrives as null, and the
                // presenter then only hides its progress bar.
                presenter.onAddServiceDone(data as? ServiceResponse)
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody)
            }
        })
    }

    fun finishActivity() {
        activity.finish()
    }

    fun finishActivityWithResult(data: ServiceModel) {
        val returnIntent = Intent()
        returnIntent.putExtra("service", data)
        activity.setResult(Activity.RESULT_OK, returnIntent)
        activity.finish()
    }
}
