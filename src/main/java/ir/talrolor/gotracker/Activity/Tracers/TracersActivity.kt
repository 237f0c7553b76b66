/*
 * Hosts the tracer list screen: it builds a TracersView from the tracers in the launching intent
 * and a TracersModel bound to itself, then a TracersPresenter that joins them. Results of screens
 * started for a result, and of the camera permission request, arrive here and go to the presenter
 * through the two nested interfaces.
 */
package ir.talrolor.gotracker.Activity.Tracers

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import ir.talrolor.gotracker.DataModel.GetStarterCodeModel
import ir.talrolor.gotracker.DataModel.TracerModel

class TracersActivity : AppCompatActivity() {

    //***********************************************************************************************
    lateinit var presenter: TracersPresenter
    lateinit var model: TracersModel
    lateinit var view: TracersView



    //***********************************************************************************************
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // The launching intent must carry a list under "tracers"; if it is absent, the cast to a
        // non-null ArrayList throws.
        val tracers = intent.getSerializableExtra("tracers") as ArrayList<TracerModel>
        view = TracersView (this, tracers)
        model = TracersModel (this)

        setContentView(view)

        // This must come before any callback below, since each one reads this lateinit field and
        // the model needs the presenter that onCreate sets.
        presenter = TracersPresenter (view, model)
        presenter.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }


    //***********************************************************************************************
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode){
            1907 -> {
                val starterCode = (data?.getSerializableExtra("BARCODE") as? GetStarterCodeModel)
                presenter.onBarcodeResult(starterCode)
            }

            1905 -> {
                val tracer = (data?.getSerializableExtra("tracer") as? TracerModel)
                presenter.onAddTracerResult(tracer)
            }

            1906 -> {
                val tracer = (data?.getSerializableExtra("tracer") as? TracerModel)
                // A null data gives a null position, and a missing extra gives -1; the presenter
                // skips the update in both cases.
                val position = data?.getIntExtra("viewPosition", -1)
                presenter.onEditTracerResult(position, tracer)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode){
            // This is the same code as the add-tracer result, but permission results arrive only
            // through this callback, so the two never mix.
            1905 -> presenter.onCameraPermissionChanged(grantResults)
        }
    }



    //******************************************************************* Presenter ->  View
    interface PermissionResultListener {
        fun onCameraPermissionChanged(grantResults: IntArray)
    }

    interface OnActivityResult {
        fun onBarcodeResult(starterCode: GetStarterCodeModel?)
        fun onAddTracerResult(tracer: TracerModel?)
        fun onEditTracerResult(viewPosition: Int?, tracer: TracerModel?)
    }
}
