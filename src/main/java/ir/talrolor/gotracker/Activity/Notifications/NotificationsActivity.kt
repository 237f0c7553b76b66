/*
 * Shows the notifications screen for the tracers passed in the launching intent. It builds a view
 * and a model, hands both to a presenter, and then calls the presenter's onCreate, which links the
 * three and starts the first load.
 */
package ir.talrolor.gotracker.Activity.Notifications

import android.os.Bundle
import ir.talrolor.gotracker.DataModel.TracerModel
import androidx.appcompat.app.AppCompatActivity

class NotificationsActivity : AppCompatActivity() {

    lateinit var view: NotificationsView
    lateinit var model: NotificationsModel
    lateinit var presenter: NotificationsPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The launching intent must carry a serializable tracer list under "tracers". If that
        // extra is missing, this non-null cast throws.
        val tracers = intent.getSerializableExtra("tracers") as ArrayList<TracerModel>
        view = NotificationsView(this, tracers)
        model = NotificationsModel(this)
        setContentView(view)
        presenter = NotificationsPresenter(view, model)
        presenter.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }
}
