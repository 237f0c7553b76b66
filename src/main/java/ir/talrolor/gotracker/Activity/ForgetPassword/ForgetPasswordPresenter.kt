/*
 * Checks input from the view, starts requests on the model, and turns the results into view
 * changes: the progress indicator, alerts and mode switches. onCreate must run first, because it
 * hands the presenter to the view and the model. A successful code request moves the view to reset
 * mode, and a successful reset closes the activity after a delay.
 */
package ir.talrolor.gotracker.Activity.ForgetPassword

import android.os.Handler
import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import ir.talrolor.gotracker.Unit.StringServices
import okhttp3.ResponseBody

class ForgetPasswordPresenter(private val view:ForgetPasswordView, private val model: ForgetPasswordModel):ForgetPasswordView.OnViewActionListener,
    ForgetPasswordModel.OnDataFromServerListener {

    fun onCreate(){
        view.setPresenter(this)
        model.setPresenter(this)

    }
    fun onDestroy(){

    }

    override fun onGetCode(phoneNumber: String) {
        // Only the length is checked: a 10-character number shows the warning, and 11 or more
        // characters go ahead.
        if (phoneNumber.length<11){
            view.showMessage(R.string.invalid_phoneNumber, TopAlert.AlertType.Warning)
        }
       else{
            view.progressBarManager(true)
            // The number goes through StringServices.toEnglish before it reaches the model.
            model.forgetPassword(StringServices.toEnglish(phoneNumber))
        }
    }

    override fun onTryAgain() {
        view.forgetPasswordMode()
    }

    override fun onResetPassword(phoneNumber: String, newPassword: String,smsCode:String) {
        // Checks run in order and only the first failing one is shown; for example, a 4-character
        // code with a 3-character password reports only the code.
        when {
            phoneNumber.length<11 ->{
                view.showMessage(R.string.invalid_phoneNumber, TopAlert.AlertType.Warning)
            }
            smsCode.length!=5 ->{
                view.showMessage(R.string.invalid_smsCode, TopAlert.AlertType.Warning)
            }
            newPassword.length< 4 ->{
                view.showMessage(R.string.invalid_password, TopAlert.AlertType.Warning)
            }

            else ->{
                view.progressBarManager(true)
                model.resetPassword(StringServices.toEnglish(phoneNumber),StringServices.toEnglish(newPassword),StringServices.toEnglish(smsCode))

            }
        }
    }

    override fun onCancel() {
        model.finishActivity()
    }

    override fun onForgetPasswordDone() {
        view.progressBarManager(false)
        view.showMessage("کد تغییر رمز عبور پیامک شد !", TopAlert.AlertType.Success)
        view.resetPasswordMode()
    }

    override fun onResetPasswordDone() {
        view.progressBarManager(false)
        view.showMessage("رمز عبور شما با موفقیت تغییر یافت !", TopAlert.AlertType.Success)
        // Finishes the activity 2000 ms later, so the success alert stays on screen until then.
        Handler().postDelayed({
            model.finishActivity()
        }, 2000)
    }

    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?) {
        view.progressBarManager(false)
        // An errorCode of -1 gets the internet_err message; any other code is turned into text by
        // RetrofitErrorHandler.
        if (errorCode==-1){
            view.showMessage(R.string.internet_err, TopAlert.AlertType.Error)
        }else{
            view.showMessage(RetrofitErrorHandler(errorCode, errorBody).message, TopAlert.AlertType.Error)
        }
    }
}
