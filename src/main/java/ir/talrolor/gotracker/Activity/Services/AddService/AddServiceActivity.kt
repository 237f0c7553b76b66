/*
 * Builds the add-service screen from the launching intent by reading the tracer and service-group
 * lists, creating the view and model, and linking both to a presenter. The presenter's onCreate
 * sets itself on the view and model; until then their lateinit presenter fields are unset.
 */
package ir.talrolor.gotracker.Activity.Services.AddService

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ir.talrolor.gotracker.DataModel.ServiceGroupsModel
import ir.talrolor.gotracker.DataModel.TracerModel

class AddServiceActivity : AppCompatActivity() {
    lateinit var view: AddServiceView
    lateinit var model: AddServiceModel
    lateinit var presenter: AddServicePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Unlike the group list read below with a safe cast, a missing tracers extra makes this
        // cast throw.
        val tracers = intent.getSerializableExtra("tracers") as ArrayList<TracerModel>

        @Suppress("UNCHECKED_CAST")
        val servicesGroups = intent.getSerializableExtra("servicesGroups") as? ArrayList<ServiceGroupsModel>

        view = AddServiceView(this, tracers, servicesGroups)
        model = AddServiceModel(this)

        setContentView(view)

        presenter = AddServicePresenter(view, model)
        presenter.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }
}
