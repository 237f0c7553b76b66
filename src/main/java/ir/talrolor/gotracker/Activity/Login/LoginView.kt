/*
 * Inflates the login layout and turns clicks into presenter calls. Each clickable view gets a
 * ClickedItemType tag in init and shares this one listener, so onClick picks the action by tag
 * rather than by id. Only the password toggle is handled inside the view, switching the password
 * field between hidden and visible input. setPresenter must be called before the first click,
 * since presenter is lateinit.
 */
package ir.talrolor.gotracker.Activity.Login

import android.app.Activity
import android.text.InputType
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.VazirCheckBox
import ir.talrolor.gotracker.CustomView.VazirEditText
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R

class LoginView(private val activity: Activity): BaseView(activity), View.OnClickListener {

    private enum class ClickedItemType {
        LOGIN,REGISTER, FORGET_PASSWORD, SHOW_PASSWORD,ABOUT
    }

    /**
     * False means the toggle treats the field as hidden; each tap flips it after the input type
     * changes.
     */
    private var isPasswordShown = false
    private lateinit var presenter: LoginPresenter

    init {

        LinearLayout.inflate(context,R.layout.activity_login,this)

        // A tag must be set on every view given this listener, because onClick casts the tag
        // straight to ClickedItemType.
        findViewById<VazirTextView>(R.id.textView_forgetPassword).tag = ClickedItemType.FORGET_PASSWORD
        findViewById<VazirTextView>(R.id.textView_login).tag = ClickedItemType.LOGIN
        findViewById<VazirTextView>(R.id.textView_register).tag = ClickedItemType.REGISTER
        findViewById<ImageView>(R.id.imageView_showPassword).tag = ClickedItemType.SHOW_PASSWORD
        findViewById<VazirTextView>(R.id.textView_about).tag = ClickedItemType.ABOUT

        findViewById<VazirTextView>(R.id.textView_forgetPassword).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_login).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_register).setOnClickListener(this)
        findViewById<ImageView>(R.id.imageView_showPassword).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_about).setOnClickListener(this)
    }

    fun setPresenter(presenter: LoginPresenter) {
        this.presenter = presenter
    }


    override fun onClick(v: View?) {

        when(v?.tag as ClickedItemType){
            ClickedItemType.LOGIN -> {
                // Both fields are read at click time and passed on unchecked; their validation
                // happens in the presenter.
                presenter.onLogin(findViewById<VazirEditText>(R.id.editText_phoneNumber).text.toString(),
                    findViewById<VazirEditText>(R.id.editText_password).text.toString())
            }
            ClickedItemType.REGISTER -> {
                presenter.onRegister()
            }
            ClickedItemType.FORGET_PASSWORD -> presenter.onForgetPassword()

            ClickedItemType.SHOW_PASSWORD -> {
                // When shown, the field goes back to the masked password variation with a masked
                // hint; otherwise it switches to the visible variation with a spaced-digit hint.
                if(isPasswordShown){
                    findViewById<VazirEditText>(R.id.editText_password).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    findViewById<VazirEditText>(R.id.editText_password).hint = "****"
                }else{
                    // a visible-password text field shows its text and keeps the text keyboard
                    findViewById<VazirEditText>(R.id.editText_password).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    findViewById<VazirEditText>(R.id.editText_password).hint = "1 2 3 4"
                }
                isPasswordShown = !isPasswordShown
            }
            ClickedItemType.ABOUT -> {
                presenter.onAbout()
            }
        }

    }

    /**
     * The presenter reads this after a successful login to decide whether the credentials are
     * saved.
     */
    fun getKeepMeLoginStatus(): Boolean {
        return findViewById<VazirCheckBox>(R.id.checkBox_keepMeLogin).isChecked
    }


    /**
     * These are the actions the view forwards, and LoginPresenter implements them.
     */
    interface OnViewActionListener {
        fun onLogin(phoneNumber: String, password: String)
        fun onRegister()
        fun onForgetPassword()
        fun onAbout()
    }
}
