/*
 * Shows notification cards in a RecyclerView. Each card has a type label, a read or unread status
 * coloured from the activity's resources, a tracer title, a converted date, a message, and a map
 * link shown only when both coordinates are present. The read tap passes the model and its bound
 * position to the listener, and the map tap passes the model. setAllIsOpen and setOneIsOpen1
 * change only the in-memory models and then redraw. The other mutators edit the caller's list in
 * place and notify the adapter.
 */
package ir.talrolor.gotracker.Adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.DataModel.NotificationsModel
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.TimeServices

import java.util.ArrayList

/**
 * The activity is used only to resolve the status colours.
 */
class NotificationsAdapter(private val activity: Activity, private var notifications: ArrayList<NotificationsModel>, val onListItemClickedListener: OnListItemClickedListener) : RecyclerView.Adapter<NotificationsAdapter.ViewHolder>() {

    override
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_card_notifications, parent, false)
        return ViewHolder(view)
    }

    override
    fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(notifications[position],position)
    }

    override
    fun getItemCount(): Int {
        return notifications.size
    }

    fun addItem(item: NotificationsModel) {
        this.notifications.add(item)
        this.notifyDataSetChanged()
    }

    fun addItems(notifications: ArrayList<NotificationsModel>) {
        // The parameter has the same name as the field. This call adds the argument's elements to
        // the end of the adapter's own list.
        this.notifications.addAll(notifications)
        this.notifyDataSetChanged()
    }

    fun setItemToPosition(notification : NotificationsModel, itemPosition: Int){
        this.notifications[itemPosition] = notification
        this.notifyItemChanged(itemPosition)
    }

    /**
     * Marks every model opened in place.
     */
    fun setAllIsOpen(){
        for (model in notifications) {
            model.isOpened=1
        }

        // A single full refresh after the loop redraws every card's status text.
        this.notifyDataSetChanged()
    }

    fun setOneIsOpen1(itemPosition: Int){
        val notification = this.notifications[itemPosition]
        notification.isOpened=1
        this.notifications[itemPosition] = notification
        // Only this card is rebound, which switches its status text to the opened form.
        this.notifyItemChanged(itemPosition)
    }

    fun removeAt(position: Int) {
        notifications.removeAt(position)
        notifyItemRemoved(position)
        // The shifted cards are rebound so each read tap captures its new index.
        notifyItemRangeChanged(position, notifications.size)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindItems(notification : NotificationsModel, position : Int) {

            // A null type leaves the label as it was. Type 1 selects the first text, and every
            // other value selects the second.
            if (notification.type != null) {
                itemView.findViewById<VazirTextView>(R.id.textView_type).text=when(notification.type){
                    1-> "موقعیت جغرافیایی"
                    else-> "هشدار"
                }
            }

            // Only isOpened == 1 counts as opened. Any other value shows the unread text and
            // colour.
            if(notification.isOpened==1){
                itemView.findViewById<VazirTextView>(R.id.textView_status).text="خوانده شده"
                itemView.findViewById<VazirTextView>(R.id.textView_status).setTextColor(ContextCompat.getColor(activity,R.color.colorAccentGreen))
            }else {
                itemView.findViewById<VazirTextView>(R.id.textView_status).text="خوانده نشده"
                itemView.findViewById<VazirTextView>(R.id.textView_status).setTextColor(ContextCompat.getColor(activity,R.color.colorAccentRed))
            }

            // A missing tracer or description writes an empty string. This clears any text left
            // from the card's previous use.
            if (notification.tracer != null) {
                itemView.findViewById<VazirTextView>(R.id.textView_tracerTitle).text=notification.tracer.title
            } else itemView.findViewById<VazirTextView>(R.id.textView_tracerTitle).text=""

            itemView.findViewById<VazirTextView>(R.id.textView_date).text = TimeServices.isoToJalaliFormat1(notification.createdAt)


            if (notification.description != null) {
                itemView.findViewById<VazirTextView>(R.id.textView_message).text=notification.description
            } else itemView.findViewById<VazirTextView>(R.id.textView_message).text=""

            // The link shows only when lat and lng are both non-null. If either is missing, it is
            // GONE and takes no space.
            if(notification.lat!=null && notification.lng!=null){
                itemView.findViewById<VazirTextView>(R.id.textView_showOnMap).visibility=View.VISIBLE
            }else{
                itemView.findViewById<VazirTextView>(R.id.textView_showOnMap).visibility=View.GONE
            }


            itemView.findViewById<VazirTextView>(R.id.textView_readNotification).setOnClickListener {
                // The position is the one captured at bind time, and it stays current only because
                // the list changes above rebind the affected cards.
                this@NotificationsAdapter.onListItemClickedListener.onReadNotification(notification,position)
            }

            itemView.findViewById<VazirTextView>(R.id.textView_showOnMap).setOnClickListener {
                this@NotificationsAdapter.onListItemClickedListener.onShowOnMap(notification)
            }
        }
    }

    /**
     * The host gets the read tap with the model and its card index, and the map tap with the model
     * alone.
     */
    interface OnListItemClickedListener {
        fun onReadNotification(notification: NotificationsModel, position: Int)
        fun onShowOnMap(notification: NotificationsModel)
    }
}
