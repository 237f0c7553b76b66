/*
 * Binds a list of service records to RecyclerView rows inflated from row_card_services and
 * forwards row taps and long presses to a listener the caller supplies. The caller's list is the
 * adapter's backing store. addItem, setItemToPosition and removeAt change that list and then send
 * the matching notify call, so edits made through them keep the rows in step. Each bound row keeps
 * the position it had when it was bound and passes it to the callbacks.
 */
package ir.talrolor.gotracker.Adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.DataModel.ServiceModel
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.TimeServices

import java.util.ArrayList

import saman.zamani.persiandate.PersianDateFormat

class ServicesAdapter : RecyclerView.Adapter<ServicesAdapter.ViewHolder> {

    /**
     * Holds the caller's list by reference, not a copy, so the caller and the adapter see each
     * other's additions and removals.
     */
    private val services:ArrayList<ServiceModel>
    val onListItemClickedListener:OnListItemClickedListener

    constructor(services: ArrayList<ServiceModel>, onListItemClickedListener: OnListItemClickedListener) {

        this.services = services
        this.onListItemClickedListener = onListItemClickedListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.row_card_services, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(services[position], position)
    }

    override fun getItemCount(): Int {
        return services.size
    }

    /**
     * notifyDataSetChanged rebinds every visible row instead of animating a single insertion at
     * the end.
     */
    fun addItem(item: ServiceModel) {
        services.add(item)
        notifyDataSetChanged()
    }

    fun setItemToPosition(service: ServiceModel, itemPosition: Int) {
        services[itemPosition] = service
        notifyItemChanged(itemPosition)
    }

    /**
     * After the removal, rows from this position onward are rebound so their click lambdas pick up
     * the shifted index. For example, removing index 2 of five items makes the former index 3
     * rebind as 2.
     */
    fun removeAt(position: Int) {
        services.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, services.size)
    }

    interface OnListItemClickedListener {
        fun onServiceClicked(service: ServiceModel,position: Int)
        fun onServiceLongClicked(service: ServiceModel,position: Int)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The click lambdas capture service and position as they were when this row was bound.
         * They keep those values until the adapter sends a notify that rebinds the row.
         */
        @SuppressLint("SetTextI18n")
        fun bindItems(service: ServiceModel,position:Int) {
            val titleTxtView = itemView.findViewById(R.id.textView_title) as VazirTextView
            titleTxtView.text = service.title

            val tracerTitleTxtView = itemView.findViewById(R.id.textView_tracerTitle) as VazirTextView
            tracerTitleTxtView.text = service.tracer.title

            val startedAtTxtView = itemView.findViewById(R.id.textView_date) as VazirTextView
            startedAtTxtView.text  = TimeServices.isoToJalali(service.startedAt,PersianDateFormat("Y/m/d"))

            val typeTxtView = itemView.findViewById(R.id.textView_type) as VazirTextView
            typeTxtView.text  =  service.group.name

            val endDateTxtView = itemView.findViewById(R.id.textView_endDate) as VazirTextView
            // Builds the remaining-amount line from the group type's name, a fixed label, left
            // passed through toInt() and the type's value. If left is fractional, toInt() drops
            // the fraction, so 12.7 shows as 12.
            endDateTxtView.text = service.group.type.name + " باقیمانده  : " + service.left.toInt() + " " +service.group.type.value

            itemView.setOnClickListener {
                onListItemClickedListener.onServiceClicked(service,position)
            }
            itemView.setOnLongClickListener {
                onListItemClickedListener.onServiceLongClicked(service,position)
                true
            }

        }
    }
}
