/*
 * Hosts the tracer edit screen. It reads the tracer and its list position from the launching
 * intent, builds the view and the model, and links them through the presenter.
 */
package ir.talrolor.gotracker.Activity.Tracers.EditTracer

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import ir.talrolor.gotracker.DataModel.TracerModel

class EditTracerActivity : AppCompatActivity(){
    lateinit var view:EditTracerView
    lateinit var model:EditTracerModel
    lateinit var presenter:EditTracerPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the "tracer" extra is missing.
        val tracer:TracerModel=intent.getSerializableExtra("tracer") as TracerModel
        // Defaults to -1 when absent. The value is passed back unchanged in the result.
        val viewPosition:Int=intent.getIntExtra("viewPosition",-1)

        view= EditTracerView(this,tracer,viewPosition)
        model= EditTracerModel(this)
        setContentView(view)

        presenter= EditTracerPresenter(view,model)
        // This must run after both the view and the model exist, because it gives the presenter to
        // each of them.
        presenter.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }
}
