/*
 * Inflates the invoices layout into this BaseView, labels the toolbar, and tags each clickable
 * view with a ClickedItemType so a single onClick can route all clicks. It switches between a
 * try-again panel and the invoice list panel. Clicks on list items arrive from the adapter and are
 * passed on to the presenter. setPresenter must run before any click, since the presenter field is
 * lateinit.
 */
package ir.talrolor.gotracker.Activity.Invoices

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.Adapter.InvoicesAdapter
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.DataModel.InvoiceModel
import ir.talrolor.gotracker.R
import kotlinx.android.synthetic.main.activity_invoices.view.*

class InvoicesView(private val activity: Activity) : BaseView(activity), View.OnClickListener, InvoicesAdapter.OnListItemClickedListener {

    private lateinit var presenter: InvoicesPresenter
    private var invoicesAdapter: InvoicesAdapter? = null

    override fun onClick(v: View?) {
        // The tag is cast to a non-null enum, so a click from a view without a tag, or a null
        // view, would throw. Only the three tagged views register this listener.
        val clickItemType = v?.tag as ClickedItemType
        when (clickItemType) {
            // Back is handled by the activity directly and does not go through the presenter.
            ClickedItemType.BACK -> activity.onBackPressed()
            ClickedItemType.PAYMENT -> presenter.onPayment()
            ClickedItemType.TRY_AGAIN -> presenter.onTryAgain()
        }
    }

    // InvoicesAdapter calls this when a list item is clicked, and the invoice code is passed on
    // unchanged.
    override fun onShowInvoice(invoiceCode: String) {
        presenter.onShowInvoice(invoiceCode)
    }

    interface OnViewActionListener {
        fun onTryAgain()
        fun onPayment()
        fun onShowInvoice(invoiceCode: String)
    }

    init {
        // The layout is inflated with this view as its parent, so the synthetic properties below
        // resolve against it.
        LinearLayout.inflate(context, R.layout.activity_invoices, this)

        // Sets the toolbar title and the right-hand label. That label doubles as the payment
        // button.
        toolbar.findViewById<VazirTextView>(R.id.textView_title).setText("تراکنش های مالی")
        toolbar.findViewById<VazirTextView>(R.id.textView_right).setText("پرداخت سالیانه")
        toolbar.findViewById<ImageView>(R.id.imageView_back).tag = ClickedItemType.BACK
        toolbar.findViewById<VazirTextView>(R.id.textView_right).tag = ClickedItemType.PAYMENT
        linearLayout_tryAgain.tag = ClickedItemType.TRY_AGAIN

        toolbar.findViewById<ImageView>(R.id.imageView_back).setOnClickListener(this)
        toolbar.findViewById<VazirTextView>(R.id.textView_right).setOnClickListener(this)

        linearLayout_tryAgain.setOnClickListener(this)
    }

    fun setPresenter(presenter: InvoicesPresenter) {
        this.presenter = presenter
    }

    // Each call builds a new adapter and replaces the old one, and it also hides the try-again
    // panel.
    fun setInovicesAdapter(invoices: ArrayList<InvoiceModel>) {
        linearLayout_tryAgainRoot.visibility = View.GONE
        linearLayout_invociesRoot.visibility = View.VISIBLE
        val adapter = InvoicesAdapter(invoices, this)
        invoicesAdapter = adapter
        rootView.recyclerView.setHasFixedSize(true)
        rootView.recyclerView.layoutManager = LinearLayoutManager(activity)
        rootView.recyclerView.adapter = adapter
    }

    // This is the reverse of setInovicesAdapter: it shows the retry panel and hides the list.
    fun showTryAgainView() {
        linearLayout_tryAgainRoot.visibility = View.VISIBLE
        linearLayout_invociesRoot.visibility = View.GONE
    }

    // The enum is private, so only the tags set in init can take these values.
    private enum class ClickedItemType { BACK, TRY_AGAIN, PAYMENT }

}
