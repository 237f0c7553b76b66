/*
 * Validates the login form, starts the request, and routes its outcome back to the view, hiding
 * the progress bar first on every reply. A successful reply is accepted only if initAuth takes it
 * and the first role's slug is client.
 */
package ir.talrolor.gotracker.Activity.Login

import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.DataModel.LoginResponse
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import ir.talrolor.gotracker.Unit.StringServices
import okhttp3.ResponseBody

class LoginPresenter(private val view: LoginView,private val model: LoginModel) : LoginView.OnViewActionListener,
    LoginModel.OnDataFromServerListener {

    fun onCreate() {
        view.setPresenter(this)
        model.setPresenter(this)
    }

    override fun onLogin(phoneNumber: String, password: String) {
        // Length checks run on the raw input before StringServices.toEnglish; for example a
        // 10-character number shows the phone warning and never reaches the model.
        if (phoneNumber.length < 11) {
            view.showMessage(R.string.invalid_phoneNumber,TopAlert.AlertType.Warning)
        } else if (password.length < 4) {
            view.showMessage(R.string.invalid_password,TopAlert.AlertType.Warning)
        } else {
            view.progressBarManager(true)
            model.login(StringServices.toEnglish(phoneNumber), StringServices.toEnglish(password))
        }
    }

    override fun onRegister() {
        model.startRegisterActivity()
    }

    override fun onForgetPassword() {
        model.startForgetPasswordActivity()
    }

    override fun onAbout() {
        model.startAboutActivity()
    }
    

    override fun onLoggedIn(loginResponse: LoginResponse?, phoneNumber: String, password: String){
        view.progressBarManager(false)

        if(model.initAuth(loginResponse)){
            // Only the first role is checked; credentials are saved before navigating, and the
            // notification subscription starts after the main screen is launched.
            if(loginResponse?.data!!.roles[0].slug == "client"){
                if(view.getKeepMeLoginStatus()){
                    model.saveLoginResponseInSharedPreference(phoneNumber,password)
                }
                model.startMainActivity()
                model.subscribeNotification()
            }else{
                view.showMessage(R.string.invalid_user_type,TopAlert.AlertType.Error)
            }
        }else{
            view.showMessage(R.string.invalid_data_from_server,TopAlert.AlertType.Error)
        }

    }
    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?) {
        view.progressBarManager(false)

            // -1 marks a failed connection
            if(errorCode == -1){
                view.showMessage(R.string.internet_err,TopAlert.AlertType.Error)

            }else{
                // Any other code is turned into a message by RetrofitErrorHandler.
                view.showMessage(RetrofitErrorHandler(errorCode,errorBody).message,TopAlert.AlertType.Error)

            }
            return
    }


    fun onDestroy() {}

}
