/*
 * Builds the invoices screen from a view, a model and a presenter, shows the view as content, and
 * passes the screen's destruction on to the presenter.
 */
package ir.talrolor.gotracker.Activity.Invoices

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class InvoicesActivity : AppCompatActivity() {

    lateinit var view: InvoicesView
    lateinit var model: InvoicesModel
    lateinit var presenter: InvoicesPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        view = InvoicesView(this)
        model = InvoicesModel(this)
        setContentView(view)
        // The presenter is built last and its onCreate runs at once, registering it with the view
        // and the model before the first fetch starts.
        presenter = InvoicesPresenter(view, model).apply { onCreate() }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

}
