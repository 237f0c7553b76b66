/*
 * Runs the settings screen. It builds SettingsView and SettingsModel, gives both to
 * SettingsPresenter, and passes create, resume and destroy events on to that presenter.
 */
package ir.talrolor.gotracker.Activity.Settings

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

class SettingsActivity : AppCompatActivity() {

    // variables
    lateinit var view: SettingsView
    lateinit var model: SettingsModel
    lateinit var presenter: SettingsPresenter


    // methods
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        /* settings initialize view, model and presenter */
        view = SettingsView(this)
        model = SettingsModel(this)
        setContentView(view)
        // presenter.onCreate links itself to both view and model, so it must run after both exist
        // and before any view event reaches it.
        presenter = SettingsPresenter(view, model)
        presenter.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()

        /* finalize presenter */
        presenter.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        /* resume presenter */
        presenter.onResume()
    }

    /**
     * super is not called; the model opens MainActivity and finishes this screen.
     */
    override fun onBackPressed() {
        /* start main activity */
        model.startMainActivity()
    }
}
