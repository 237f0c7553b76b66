/*
 * Fetches the invoice list through ApiClients and forwards the outcome to the presenter, and opens
 * invoice or payment pages outside the app through a chooser. The presenter must be set through
 * setPresenter before getInvoices is called. If it is not, the response callback reads an
 * uninitialized lateinit property and throws. The page addresses are built from
 * RetrofitClient.BASE_URL, so they follow whatever server the network client targets.
 */
package ir.talrolor.gotracker.Activity.Invoices

import android.app.Activity
import android.content.Intent
import android.net.Uri
import ir.talrolor.gotracker.DataModel.InvoiceResponse
import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import ir.talrolor.gotracker.Unit.Network.RetrofitClient
import okhttp3.ResponseBody

class InvoicesModel(private val activity: Activity) {
    interface OnDataFromServerListener {
        fun onGetInvoices(invoiceResponse: InvoiceResponse?)
        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?, showTryAgainView: Boolean)
    }

    private lateinit var presenter: InvoicesPresenter

    fun setPresenter(presenter: InvoicesPresenter) {
        this.presenter = presenter
    }

    fun getInvoices() {
        val responseCallback = object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                // A safe cast turns null data, or data of any other type, into null, which the
                // presenter then treats as an empty result.
                val response = data as? InvoiceResponse
                presenter.onGetInvoices(response)
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                // Every API error from this fetch asks the presenter to show the try-again panel.
                presenter.onErrorFromApi(errorCode, errorBody, true)
            }
        }
        ApiClients.getInvoices(responseCallback)
    }

    fun startInvoiceIntent(invoiceCode: String) {
        // For an invoice code "A1", this builds BASE_URL + "/payment/invoice/A1".
        val invoiceIntent = Intent(Intent.ACTION_VIEW, Uri.parse("${RetrofitClient.BASE_URL}/payment/invoice/$invoiceCode"))
        val chooserIntent = Intent.createChooser(invoiceIntent, "Go Tracker")
        activity.startActivity(chooserIntent)
    }

    fun startPaymentIntent() {
        // The current Auth.token is sent as the token query parameter, so the payment page depends
        // on the user being signed in.
        val paymentIntent = Intent(Intent.ACTION_VIEW, Uri.parse("${RetrofitClient.BASE_URL}/payment/?token=${Auth.token}"))
        val chooserIntent = Intent.createChooser(paymentIntent, "Go Tracker")
        activity.startActivity(chooserIntent)
    }

    fun finishActivity() {
        activity.finish()
    }
}
