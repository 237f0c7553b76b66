/*
 * Builds the add-tracer screen: it creates the view and model, then a presenter whose onCreate
 * links both back to it before the user can click anything.
 */
package ir.talrolor.gotracker.Activity.Tracers.AddTracer

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ir.talrolor.gotracker.DataModel.GetStarterCodeModel

class AddTracerActivity : AppCompatActivity() {
    lateinit var view: AddTracerView
    lateinit var model: AddTracerModel
    lateinit var presenter: AddTracerPresenter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing or differently typed extra gives null, so the view leaves the serial and
        // starter fields editable.
        val starterCode = intent.getSerializableExtra("starterCode") as? GetStarterCodeModel

        view = AddTracerView(this, starterCode)
        model = AddTracerModel(this)

        setContentView(view)

        presenter = AddTracerPresenter(view, model)
        presenter.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }


}
