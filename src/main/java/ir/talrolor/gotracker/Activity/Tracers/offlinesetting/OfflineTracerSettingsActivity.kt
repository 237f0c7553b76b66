/*
 * Sets up the offline command screen in full-screen mode and connects its view, model and
 * presenter; the presenter is built last so its onCreate can register itself with both and add the
 * rows.
 */
package ir.talrolor.gotracker.Activity.Tracers.offlinesetting

import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity

class OfflineTracerSettingsActivity : AppCompatActivity() {

    lateinit var model: OfflineTracerSettingsModel

    lateinit var view: OfflineTracerSettingsView

    lateinit var presenter: OfflineTracerSettingsPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, so this stays above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        view = OfflineTracerSettingsView(this)
        model = OfflineTracerSettingsModel(this)
        setContentView(view)
        presenter = OfflineTracerSettingsPresenter(view, model)
        presenter.onCreate()
    }
}
