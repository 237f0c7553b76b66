/*
 * Sends a new tracer's fields to the server, turns the callback into presenter calls, and closes
 * the hosting activity, optionally returning the created tracer. setPresenter must be called
 * before addTracer, since the lateinit presenter is read inside the callbacks.
 */
package ir.talrolor.gotracker.Activity.Tracers.AddTracer

import android.app.Activity
import android.content.Intent
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.DataModel.TracerResponse
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import okhttp3.ResponseBody

class AddTracerModel(private val activity: Activity) {
    private lateinit var presenter: AddTracerPresenter

    /**
     * Callbacks the presenter implements to receive the outcome of the add-tracer request.
     */
    interface OnDataFromServerListener {
        fun onAddTracerDone(tracerResponse: TracerResponse?)
        fun onErrorFromApi(errorCode:Int,errorBody:ResponseBody?)
    }

    fun setPresenter(presenter: AddTracerPresenter){
        this.presenter = presenter
    }

    fun addTracer(serialCode: String, starterCode: String, title: String, driverName: String, simNumber: String, usageId: Int, fuelUsage: String) {

        val responseInterface = object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                // A payload of any other type becomes null, which the presenter treats as nothing
                // to return.
                val response = data as? TracerResponse
                presenter.onAddTracerDone(response)
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody)
            }
        }

        ApiClients.addTracer(serialCode, starterCode, title, driverName, simNumber, usageId, fuelUsage, responseInterface)
    }

    fun finishActivity() {
        activity.finish()
    }

    fun finishActivityWithResult(data: TracerModel) {
        val intent = Intent()
        // The caller receives the tracer under the "tracer" key together with RESULT_OK.
        intent.putExtra("tracer", data)
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }

}
