/*
 * Sends a tracer edit request to the server and reports its outcome to the presenter. It can also
 * close the hosting activity, with or without a result. The presenter must be set before
 * editTracer is called, because both callback branches use it.
 */
package ir.talrolor.gotracker.Activity.Tracers.EditTracer

import android.app.Activity
import android.content.Intent

import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.DataModel.TracerResponse
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface

import okhttp3.ResponseBody

class EditTracerModel(private val activity: Activity) {

    interface OnDataFromServerListener{
        fun onEditTracerDone(viewPosition: Int, tracerResponse: TracerResponse?)
        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?)
    }

    /**
     * Set through setPresenter. Using it before that throws an uninitialized-property error.
     */
    private lateinit var presenter: EditTracerPresenter;

    fun setPresenter(presenter: EditTracerPresenter) {
        this.presenter = presenter
    }

    fun editTracer(viewPosition: Int, tracerId: String, title: String, driverName: String, simNumber: String, usageId: Int, fuelUsage: String) {
        val callback=object : ResponseInterface{
            override fun onSuccess(data: Any?) {
                // If the payload has the wrong type, null is passed on. The presenter then leaves
                // the screen open.
                val response=data as? TracerResponse
                presenter.onEditTracerDone(viewPosition,response)
            }
            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode,errorBody )
            }
        }

        ApiClients.editTracer(tracerId,title,driverName,simNumber,usageId,fuelUsage,callback)
    }

    fun finishActivity() {
        activity.finish()
    }

    /**
     * The result uses the same "tracer" and "viewPosition" keys that EditTracerActivity reads from
     * its launching intent.
     */
    fun finishActivityWithResult(viewPosition: Int, data: TracerModel) {
        val intent= Intent()
        intent.putExtra("tracer",data)
        intent.putExtra("viewPosition",viewPosition)
        activity.setResult(Activity.RESULT_OK,intent);
        activity.finish()
    }
}
