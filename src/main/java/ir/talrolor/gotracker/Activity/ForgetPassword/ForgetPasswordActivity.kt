/*
 * Builds the forgot-password screen from a view, a model and a presenter, shows the view, then
 * lets the presenter connect itself to both; destruction is passed on to the presenter.
 */
package ir.talrolor.gotracker.Activity.ForgetPassword

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class ForgetPasswordActivity : AppCompatActivity() {

    lateinit var view:ForgetPasswordView
    lateinit var model: ForgetPasswordModel
    lateinit var presenter:ForgetPasswordPresenter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        view= ForgetPasswordView(this)
        model= ForgetPasswordModel(this)
        setContentView(view)
        presenter= ForgetPasswordPresenter(view,model)
        // Must run before any click or server reply, since the view and model reach the presenter
        // only through lateinit fields set here.
        presenter.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

}
