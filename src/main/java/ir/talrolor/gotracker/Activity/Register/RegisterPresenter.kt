/*
 * Sits between RegisterView and RegisterModel: it validates the form input, asks the model to
 * register, and turns server results into messages or navigation. onCreate must run first so that
 * both sides hold a reference back to it. The progress indicator is shown before the request and
 * hidden in both the success and the error callbacks.
 */
package ir.talrolor.gotracker.Activity.Register

import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.DataModel.LoginResponse
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import ir.talrolor.gotracker.Unit.StringServices
import okhttp3.ResponseBody

class RegisterPresenter(private val view: RegisterView, private val model: RegisterModel) :
    RegisterView.OnViewActionListener,
    RegisterModel.OnDataFromServerListener
{
    fun onCreate()
    {
        view.setPresenter(this)
        model.setPresenter(this)
    }

    override fun onRegister(
        fullName: String,
        phoneNumber: String,
        meliCode: String,
        password: String
    )
    {
        // The checks run in order and only the first failure is shown. For example, a two-letter
        // name with a bad phone number reports only the name.
        if (fullName.length < 3)
            view.showMessage(R.string.invalid_fullName, TopAlert.AlertType.Warning)
        else if (!StringServices.isValidPhoneNumber(phoneNumber))
            view.showMessage(R.string.invalid_phoneNumber, TopAlert.AlertType.Warning)
        else if (meliCode.length < 10)
            view.showMessage(R.string.invalid_meliCode, TopAlert.AlertType.Warning)
        else if (password.length < 4)
            view.showMessage(R.string.invalid_password, TopAlert.AlertType.Warning)
        else
        {
            // Phone, password and meliCode are passed through toEnglish before sending, while the
            // name is sent as typed.
            view.progressBarManager(true)
            model.register(
                StringServices.toEnglish(phoneNumber),
                StringServices.toEnglish(password),
                fullName,
                StringServices.toEnglish(meliCode)
            )
        }
    }

    override fun onLogin()
    {
        model.finishActivity()
    }

    override fun onRegistered(loginResponse: LoginResponse?, phoneNumber: String, password: String)
    {
        view.progressBarManager(false)

        if (model.initAuth(loginResponse))
        {
            //check permission
            if (loginResponse?.data!!.roles[0].slug == "client")
            {
                // The session is saved before navigation, and the notification subscription is
                // requested after it.
                model.saveLoginResponseInSharedPreference(phoneNumber, password)
                model.startMainActivity()
                model.subscribeNotification()
            } else
                view.showMessage(R.string.invalid_user_type, TopAlert.AlertType.Error)
        } else
        {
            view.showMessage(R.string.invalid_data_from_server, TopAlert.AlertType.Error)
        }
    }

    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?)
    {
        view.progressBarManager(false)

        // An error code of -1 is shown as a connectivity error; any other code gets its message
        // from RetrofitErrorHandler.
        if (errorCode == -1)
            view.showMessage(R.string.internet_err, TopAlert.AlertType.Error)
        else
        {
            val retrofitErrorHandler = RetrofitErrorHandler(errorCode, errorBody)
            view.showMessage(retrofitErrorHandler.message, TopAlert.AlertType.Error)
        }
    }

    fun onDestroy()
    {
    }
}
