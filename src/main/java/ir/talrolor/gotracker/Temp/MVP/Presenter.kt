/*
 * Gives the view and the model the same presenter and turns API failures into on-screen messages.
 * onCreate must run before any callback, because both sides hold the presenter in a lateinit
 * field.
 */
package ir.talrolor.gotracker.Temp.MVP

import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import okhttp3.ResponseBody

class Presenter(private val view: View, private val model: Model) : View.OnViewActionListener, Model.OnDataFromServerListener { //this presenter

    fun onCreate() {//when presenter is created
        view.setPresenter(this)
        model.setPresenter(this)
    }

    override fun onSm() {//view called this
    }

    override fun onSM() {//model called this
    }

    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?) {
        view.progressBarManager(false)
        // The progress bar is hidden first. Code -1 shows the internet error string; any other
        // code shows the text RetrofitErrorHandler builds from the code and body.
        if (errorCode == -1)
            view.showMessage(R.string.internet_err, TopAlert.AlertType.Error)
        else
            view.showMessage(RetrofitErrorHandler(errorCode, errorBody).message, TopAlert.AlertType.Error)
    }

    fun onDestroy() {//when presenter destroyed

    }

}
