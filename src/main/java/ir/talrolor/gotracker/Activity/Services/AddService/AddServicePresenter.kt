/*
 * Validates the form values from the view, converts the Persian start date to a Gregorian one, and
 * asks the model to create the service. It shows the progress bar before the request and hides it
 * on both the success and error replies. On success it closes the screen with the created service;
 * on error it shows a message.
 */
package ir.talrolor.gotracker.Activity.Services.AddService

import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.DataModel.ServiceResponse
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import okhttp3.ResponseBody
import saman.zamani.persiandate.PersianDate

class AddServicePresenter(private val view: AddServiceView, private val model: AddServiceModel) : AddServiceView.OnViewActionListener
        , AddServiceModel.OnDataFromServerListener {

    fun onCreate() {
        view.setPresenter(this)
        model.setPresenter(this)
    }

    fun onDestroy() {

    }

    // The checks run in order, so only the first failing field is reported.
    override fun onCommitAddService(serviceTitle: String, tracerId: Int, groupId: Int, startDate: String, duration: String) {
        when {
            serviceTitle.length < 3 -> view.showMessage(R.string.invalid_service_title, TopAlert.AlertType.Warning)
            startDate.isEmpty() -> view.showMessage(R.string.invalid_start_date, TopAlert.AlertType.Warning)
            duration.isEmpty() -> view.showMessage(R.string.invalid_duration, TopAlert.AlertType.Warning)
            else -> {
                // startDate is read as "year/month/day", the format the date picker writes. For
                // example, "1399/5/12" gives year 1399, month 5 and day 12. A malformed date, or a
                // non-numeric duration below, makes parseInt throw.
                val year = Integer.parseInt(startDate.split("/")[0])
                val month = Integer.parseInt(startDate.split("/")[1])
                val day = Integer.parseInt(startDate.split("/")[2])

                val startDateInGregorian = PersianDate().toGregorian(year, month, day)

                view.progressBarManager(true)
                // The converted year, month and day are joined with hyphens and not padded, so
                // year 2020, month 8 and day 2 is sent as "2020-8-2".
                model.addService(tracerId, groupId, serviceTitle, "${startDateInGregorian[0]}-${startDateInGregorian[1]}-${startDateInGregorian[2]}",
                        Integer.parseInt(duration))
            }
        }
    }

    /********************************** From server **********************************/

    override fun onAddServiceDone(serviceResponse: ServiceResponse?) {
        view.progressBarManager(false)
        serviceResponse?.let { model.finishActivityWithResult(it.data) }
    }

    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?) {
        view.progressBarManager(false)
        // Code -1 gets the fixed internet error text; for any other code, the message comes from
        // RetrofitErrorHandler reading the error body.
        when (errorCode) {
            -1 -> view.showMessage(R.string.internet_err, TopAlert.AlertType.Error)
            else -> view.showMessage(RetrofitErrorHandler(errorCode, errorBody).message, TopAlert.AlertType.Error)
        }
    }
}
