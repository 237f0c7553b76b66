/*
 * Sends forgot-password and reset-password requests through ApiClients and routes each callback to
 * the presenter: a success goes to the matching done method, and any error goes with its code and
 * body to onErrorFromApi. It can also close the hosting activity when asked.
 */
package ir.talrolor.gotracker.Activity.ForgetPassword

import android.app.Activity
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import okhttp3.ResponseBody

class ForgetPasswordModel(private val activity: Activity) {

    /**
     * Set by setPresenter from the presenter's onCreate; a callback that arrived before that would
     * throw, because the field is lateinit.
     */
    private lateinit var presenter: ForgetPasswordPresenter

    fun setPresenter(presenter: ForgetPasswordPresenter){
        this.presenter=presenter
    }

    fun forgetPassword(phoneNumber:String){
        ApiClients.forgetPassword(phoneNumber,object :ResponseInterface{
            override fun onSuccess(data: Any?) {
                presenter.onForgetPasswordDone()
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode,errorBody)
            }

        })
    }
    fun resetPassword(phoneNumber: String,password: String,smsCode:String){
        ApiClients.resetPassword(phoneNumber,password,smsCode,object :ResponseInterface{
            override fun onSuccess(data: Any?) {
                presenter.onResetPasswordDone()
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode,errorBody)
            }

        })
    }
    fun finishActivity(){
        activity.finish()
    }

    /**
     * Implemented by the presenter; forgetPassword and resetPassword call these members directly
     * on it.
     */
    interface OnDataFromServerListener{
        fun onForgetPasswordDone()
        fun onResetPasswordDone()
        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?)
    }
}
