/*
 * Wires the tracer settings screen as a view, a model and a presenter, all built from the
 * TracerModel in the "tracer" extra. The view receives only the title, while the model keeps the
 * full tracer. The presenter is created after setContentView, started by its onCreate and released
 * in onDestroy.
 */
package ir.talrolor.gotracker.Activity.Tracers.Setting

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ir.talrolor.gotracker.DataModel.TracerModel

class TracerSettingsActivity : AppCompatActivity() {
    lateinit var view: TracerSettingsView
    lateinit var model: TracerSettingsModel
    lateinit var presenter: TracerSettingsPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tracerModel = intent.getSerializableExtra("tracer") as TracerModel
        view = TracerSettingsView(this, tracerModel.title)
        model = TracerSettingsModel(this, tracerModel)
        setContentView(view)
        presenter = TracerSettingsPresenter(view, model)
        presenter.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }
}
