/*
 * Shows invoice cards in a RecyclerView. Each card has the invoice code, the total, a date
 * converted by TimeServices, one nested row per tracer with its title and expiry, and a status
 * text. onCreateViewHolder stores the parent's context, and bindItems needs it to inflate the
 * nested rows. Binding before any holder has been created therefore shows no tracer rows. The
 * mutating methods change the caller's list in place and notify the adapter. The show-invoice tap
 * sends the invoice code to the listener.
 */
package ir.talrolor.gotracker.Adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.DataModel.InvoiceModel
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.TimeServices

import java.util.ArrayList

class InvoicesAdapter(private val invoices: ArrayList<InvoiceModel>, val onListItemClickedListener: OnListItemClickedListener) : RecyclerView.Adapter<InvoicesAdapter.ViewHolder>() {

    /**
     * Set on each onCreateViewHolder call. While it is null, bindItems skips the nested tracer
     * rows.
     */
    var context: Context?=null

    override
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context=parent.context
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_card_invoices, parent, false)
        return ViewHolder(view)
    }

    override
    fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(invoices[position],position)
    }

    override
    fun getItemCount(): Int {
        return invoices.size
    }

    fun addItem(item: InvoiceModel) {
        this.invoices.add(item)
        // A full refresh redraws every card, although only one card was appended at the end.
        this.notifyDataSetChanged()
    }

    fun setItemToPosition(invoice : InvoiceModel, itemPosition: Int){
        // itemPosition must be within 0 until size, or ArrayList.set throws
        // IndexOutOfBoundsException. Only that one card is rebound.
        this.invoices[itemPosition] = invoice
        this.notifyItemChanged(itemPosition)
    }

    fun removeAt(position: Int) {
        invoices.removeAt(position)
        notifyItemRemoved(position)
        // After the removal, every later card moves up one position. This call rebinds the cards
        // from position onward so their shown data and click handlers match their new indexes.
        notifyItemRangeChanged(position, invoices.size)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindItems(invoice : InvoiceModel, position : Int) {
            itemView.findViewById<VazirTextView>(R.id.textView_invocieId).text = invoice.invoiceCode
            itemView.findViewById<VazirTextView>(R.id.textView_totalPrice).text = invoice.extra.total.toString()
            itemView.findViewById<VazirTextView>(R.id.textView_date).text = TimeServices.isoToJalaliJustDateFormat1(invoice.createdAt)

            if(context!=null){
                // Holders are recycled, so the container is cleared before it is refilled. Without
                // this, a reused card would keep the previous invoice's tracer rows and add the
                // new ones after them. An empty tracers list leaves the container empty.
                itemView.findViewById<LinearLayout>(R.id.linearLayout_tracersRoot).removeAllViews()

                for (tracer in invoice.tracers) {
                    val convertView= LayoutInflater.from(context).inflate(R.layout.row_invoices_tracers,null)
                    convertView.findViewById<VazirTextView>(R.id.textView_tracerTitle).text = tracer.title
                    convertView.findViewById<VazirTextView>(R.id.textView_expireDate).text = TimeServices.isoToJalaliJustDate(tracer.expiresAt)

                    itemView.findViewById<LinearLayout>(R.id.linearLayout_tracersRoot).addView(convertView)
                }
            }

            // Only isPaid == 1 selects the first text and colour. Any other value, including 0,
            // takes the else branch.
            if (invoice.isPaid == 1) {
                itemView.findViewById<VazirTextView>(R.id.textView_status).text = "پرداخت شده"
                itemView.findViewById<VazirTextView>(R.id.textView_status).setTextColor(Color.parseColor("#00e29d"))
            } else {
                itemView.findViewById<VazirTextView>(R.id.textView_status).text = "پرداخت نشده"
                itemView.findViewById<VazirTextView>(R.id.textView_status).setTextColor(Color.parseColor("#ff006f"))
            }

            // The listener is set again on each bind, replacing the old one. A recycled card
            // therefore reports the invoice it shows now.
            itemView.findViewById<VazirTextView>(R.id.textView_showInvoice).setOnClickListener {
                this@InvoicesAdapter.onListItemClickedListener.onShowInvoice(invoice.invoiceCode)
            }
        }


    }

    interface OnListItemClickedListener {
        fun onShowInvoice(invoiceCode: String)
    }

}
