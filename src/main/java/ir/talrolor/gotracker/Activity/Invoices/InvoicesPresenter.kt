/*
 * Links the invoices view and model, acting as the listener for both. onCreate registers itself
 * with each side, then shows the progress bar and starts the fetch. Server results come back
 * through onGetInvoices or onErrorFromApi, and both hide the progress bar again. User actions from
 * the view are handed to the model, which opens pages or refetches.
 */
package ir.talrolor.gotracker.Activity.Invoices

import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.DataModel.InvoiceResponse
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import okhttp3.ResponseBody

class InvoicesPresenter(private val view: InvoicesView, private val model: InvoicesModel) : InvoicesView.OnViewActionListener, InvoicesModel.OnDataFromServerListener {

    fun onCreate() {
        view.setPresenter(this)
        model.setPresenter(this)
        view.progressBarManager(true)
        model.getInvoices()
    }

    override fun onTryAgain() {
        view.progressBarManager(true)
        model.getInvoices()
    }

    override fun onPayment() {
        model.startPaymentIntent()
    }

    override fun onShowInvoice(invoiceCode: String) {
        model.startInvoiceIntent(invoiceCode)
    }

    /**
     * A null response only hides the progress bar. The list is left as it was, and no try-again
     * panel appears.
     */
    override fun onGetInvoices(invoiceResponse: InvoiceResponse?) {
        view.progressBarManager(false)
        if (invoiceResponse != null) view.setInovicesAdapter(invoiceResponse.data)
    }

    /*
    * -1 means no internet connection; other codes are resolved from the error body
    */
    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?, showTryAgainView: Boolean) {
        view.progressBarManager(false)
        // The shown model always passes true here, so every fetch error switches to the try-again
        // panel.
        if (showTryAgainView) view.showTryAgainView()
        when (errorCode) {
            -1 -> {
                view.showMessage(R.string.internet_err, TopAlert.AlertType.Error)
            }
            else -> {
                // For any other code, RetrofitErrorHandler builds the message from the status code
                // and the response body.
                view.showMessage(RetrofitErrorHandler(errorCode, errorBody).message, TopAlert.AlertType.Error)
            }
        }
    }

    fun onDestroy() {

    }
}
