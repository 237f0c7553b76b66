/*
 * Builds the edit-service screen from the launching intent and wires view, model and presenter
 * together; presenter.onCreate runs last because it registers the presenter as listener on both
 * already-created collaborators.
 */
package ir.talrolor.gotracker.Activity.Services.EditService

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ir.talrolor.gotracker.DataModel.ServiceModel

class EditServiceActivity : AppCompatActivity() {

    lateinit var model: EditServiceModel
    lateinit var presenter: EditServicePresenter
    lateinit var view: EditServiceView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val service = intent.getSerializableExtra("service") as? ServiceModel
        // Becomes -1 when the caller sent no position; the value is passed back unchanged in the
        // result intent.
        val viewPosition = intent.getIntExtra("viewPosition", -1)
        view = EditServiceView(this, service, viewPosition)
        model = EditServiceModel(this)
        setContentView(view)
        presenter = EditServicePresenter(view, model)
        presenter.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

}
