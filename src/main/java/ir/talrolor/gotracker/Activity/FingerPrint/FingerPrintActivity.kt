/*
 * Hosts the PIN and fingerprint unlock screen. It reads the expected PIN from the launching
 * intent's "pin" extra, builds the view and the model, and gives both to the presenter, whose
 * onCreate links them and opens the fingerprint prompt.
 */
package ir.talrolor.gotracker.Activity.FingerPrint

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class FingerPrintActivity : AppCompatActivity() {

    lateinit var view: FingerPrintView

    lateinit var model: FingerPrintModel

    lateinit var presenter: FingerPrintPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val enterPin = intent.getStringExtra("pin")
        view = FingerPrintView(this)
        model = FingerPrintModel(this)
        setContentView(view)
        // The view must be the content before presenter.onCreate, because that call shows a dialog
        // and gives the view its presenter.
        presenter = FingerPrintPresenter(view, model, enterPin)
        presenter.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }
}
