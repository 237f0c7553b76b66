/*
 * Builds the profile screen's view and model, shows the view, then creates the presenter and calls
 * its onCreate, which hands the presenter to both before any click or callback.
 */
package ir.talrolor.gotracker.Activity.Profile

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class ProfileActivity : AppCompatActivity() {

    lateinit var presenter: ProfilePresenter
    lateinit var view: ProfileView
    lateinit var model: ProfileModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        view = ProfileView(this)
        model = ProfileModel(this)
        setContentView(view)
        presenter = ProfilePresenter(view, model)
        presenter.onCreate()
    }


    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    /**
     * Back does not call super; it opens the main screen and finishes this one.
     */
    override fun onBackPressed() {
        model.startMainActivity()
    }
}
