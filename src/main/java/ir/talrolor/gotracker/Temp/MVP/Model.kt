/*
 * Calls the sm endpoint and routes the result to the presenter: success goes to onSM, failure to
 * onErrorFromApi with the code and raw error body. It can also close the owning activity.
 */
package ir.talrolor.gotracker.Temp.MVP

import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import okhttp3.ResponseBody

class Model(private val activity: Activity) {//this model

    private lateinit var presenter: Presenter

    fun setPresenter(presenter: Presenter) {
        this.presenter = presenter
    }

    interface OnDataFromServerListener {
        fun onSM()
        fun onErrorFromApi(errorCode: Int, errorBody: okhttp3.ResponseBody?)
    }

    /**
     * setPresenter must run before a callback arrives, since both callbacks read the lateinit
     * presenter field.
     */
    fun sm() {
        val responseInterface = object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                presenter.onSM()
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody)
            }

        }

        ApiClients.sm(responseInterface)
    }

    fun finishActivity() {
        activity.finish()
    }
}
