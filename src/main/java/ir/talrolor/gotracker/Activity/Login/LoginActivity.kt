/*
 * Builds the login screen's view and model, shows the view, and joins them through a presenter.
 */
package ir.talrolor.gotracker.Activity.Login

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class LoginActivity : AppCompatActivity() {

    lateinit var view: LoginView
    lateinit var presenter: LoginPresenter
    lateinit var model: LoginModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        view = LoginView(this)
        model = LoginModel(this)

        setContentView(view)

        presenter = LoginPresenter(view,model)
        // Gives the view and model their presenter; a click or server reply before this would hit
        // an unset lateinit field.
        presenter.onCreate()

    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

}
