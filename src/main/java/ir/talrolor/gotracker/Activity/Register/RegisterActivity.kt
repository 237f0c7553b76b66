/*
 * Hosts the registration screen: it builds the view and model, passes both to a presenter, and
 * forwards the screen's creation and destruction to that presenter.
 */
package ir.talrolor.gotracker.Activity.Register

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class RegisterActivity : AppCompatActivity()
{
    lateinit var view: RegisterView
    lateinit var model: RegisterModel
    lateinit var presenter: RegisterPresenter

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        view = RegisterView(this)
        model = RegisterModel(this)

        setContentView(view)
        presenter = RegisterPresenter(view, model)
        // Sets the back-references that view clicks and model callbacks depend on.
        presenter.onCreate()
    }

    override fun onDestroy()
    {
        super.onDestroy()
        presenter.onDestroy()
    }
}
