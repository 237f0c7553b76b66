/*
 * Hosts the services screen: it reads the tracer list passed in the launching intent, builds the
 * view, model and presenter, and forwards lifecycle events and the results of the add and edit
 * screens to the presenter. The view and model must exist before the presenter is built, because
 * the presenter takes both and wires itself into them in its onCreate.
 */
package ir.talrolor.gotracker.Activity.Services

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ir.talrolor.gotracker.DataModel.ServiceModel
import ir.talrolor.gotracker.DataModel.TracerModel

class ServicesActivity : AppCompatActivity() {

    lateinit var view: ServicesView
    lateinit var model: ServicesModel
    lateinit var presenter: ServicesPresenter

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The cast is unchecked, so the launching intent must put an ArrayList of TracerModel
        // under "tracers", or this line throws.
        val tracersFromPrevActivity =
            intent.getSerializableExtra("tracers") as ArrayList<TracerModel>

        view = ServicesView(this)
        model = ServicesModel(this,tracersFromPrevActivity)
        setContentView(view)

        presenter = ServicesPresenter(view, model)
        presenter.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    interface OnActivityResult {
        fun onAddServiceResult(service: ServiceModel?)
        fun onEditServiceResult(viewPosition: Int?, service: ServiceModel?)
    }


    // 1905: add service result, 1906: edit service result
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A result with any code other than RESULT_OK, such as a cancelled screen, is dropped and
        // leaves the list untouched.
        if (requestCode == 1905) {
            if (resultCode == AppCompatActivity.RESULT_OK) {
                val service = data?.getSerializableExtra("service") as? ServiceModel
                presenter.onAddServiceResult(service)
            }
        } else if (requestCode == 1906) {
            if (resultCode == AppCompatActivity.RESULT_OK) {
                val service = data?.getSerializableExtra("service") as? ServiceModel
                // -1 marks a missing position, and the presenter then ignores the edit result.
                val viewPosition = data?.getIntExtra("viewPosition", -1)
                presenter.onEditServiceResult(viewPosition, service)
            }
        }
    }

}
