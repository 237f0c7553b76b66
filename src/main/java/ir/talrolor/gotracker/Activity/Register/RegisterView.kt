/*
 * Inflates the registration layout into itself and sends clicks on three controls to the
 * presenter. Each clickable view is tagged with a ClickedItemType, and the single onClick
 * dispatches on that tag instead of on view ids. Register reads all four text fields at click time
 * and passes them unchanged, leaving validation to the presenter. setPresenter must be called
 * before any click.
 */
package ir.talrolor.gotracker.Activity.Register

import android.app.Activity
import android.text.InputType
import android.view.View
import android.widget.LinearLayout
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.VazirEditText
import ir.talrolor.gotracker.R

class RegisterView(private val activity: Activity) : BaseView(activity), View.OnClickListener
{
    private lateinit var presenter: RegisterPresenter
    // This starts false, so the first toggle makes the password visible.
    private var isPasswordShown = false

    interface OnViewActionListener
    {
        fun onRegister(
            fullName: String,
            phoneNumber: String,
            meliCode: String,
            password: String
        )

        fun onLogin()
    }

    private enum class ClickedItemType
    {
        REGISTER, LOGIN, SHOW_PASSWORD
    }

    init
    {
        LinearLayout.inflate(context, R.layout.activity_register, this)
        // Every view given this listener needs one of these tags, because onClick casts the tag to
        // ClickedItemType.
        findViewById<View>(R.id.textView_register).tag = ClickedItemType.REGISTER
        findViewById<View>(R.id.textView_login).tag = ClickedItemType.LOGIN
        findViewById<View>(R.id.imageView_showPassword).tag = ClickedItemType.SHOW_PASSWORD

        findViewById<View>(R.id.textView_register).setOnClickListener(this)
        findViewById<View>(R.id.textView_login).setOnClickListener(this)
        findViewById<View>(R.id.imageView_showPassword).setOnClickListener(this)
    }

    fun setPresenter(presenter: RegisterPresenter)
    {
        this.presenter = presenter
    }

    override fun onClick(v: View?)
    {
        when (v?.tag as ClickedItemType)
        {
            // The argument order must match onRegister's parameters: name, phone, meliCode,
            // password.
            ClickedItemType.REGISTER -> presenter.onRegister(
                findViewById<VazirEditText>(R.id.editText_name).text.toString(),
                findViewById<VazirEditText>(R.id.editText_phoneNumber).text.toString(),
                findViewById<VazirEditText>(R.id.editText_meliCode).text.toString(),
                findViewById<VazirEditText>(R.id.editText_password).text.toString()
            )
            ClickedItemType.LOGIN -> presenter.onLogin()
            ClickedItemType.SHOW_PASSWORD ->
            {
                // Switches between masked and visible input types, changes the hint to match, and
                // then flips the flag.
                if (isPasswordShown)
                {
                    findViewById<VazirEditText>(R.id.editText_password).inputType =
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    findViewById<VazirEditText>(R.id.editText_password).hint = "****"
                } else
                {
                    findViewById<VazirEditText>(R.id.editText_password).inputType =
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    findViewById<VazirEditText>(R.id.editText_password).hint = "1 2 3 4"
                }

                isPasswordShown = !isPasswordShown
            }
        }
    }
}
