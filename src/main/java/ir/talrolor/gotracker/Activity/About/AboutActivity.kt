/*
 * Hosts the About screen: it builds the view and model, shows the view, then creates a presenter
 * whose onCreate links both back to it.
 */
package ir.talrolor.gotracker.Activity.About

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class AboutActivity : AppCompatActivity() {

    lateinit var view: AboutView
    lateinit var model: AboutModel
    lateinit var presenter: AboutPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        view = AboutView(this)
        model = AboutModel(this)
        setContentView(view)

        presenter = AboutPresenter(view, model)
        presenter.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()

        presenter.onDestroy()
    }
}
