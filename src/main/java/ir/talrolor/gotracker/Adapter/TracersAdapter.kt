/*
 * Shows tracking devices as RecyclerView cards inflated from row_card_tracers. Each card has text
 * fields, a usage icon, a static map thumbnail and action buttons that call back to a listener.
 * The caller's list is held by reference, and addItem, setItemToPosition and removeAt each follow
 * their edit with the matching notify call. Binding sets both the shown and the hidden state of
 * the optional views and listeners, because recycled rows keep whatever a previous tracer left on
 * them. Expired tracers get a reduced set of interactions.
 */
package ir.talrolor.gotracker.Adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.MapIcon
import ir.talrolor.gotracker.Unit.TimeServices

import java.util.ArrayList

class TracersAdapter : RecyclerView.Adapter<TracersAdapter.ViewHolder> {
    /**
     * This list is public and shared with the caller, and editing it outside the methods below
     * sends no notify to the RecyclerView.
     */
    val tracers:ArrayList<TracerModel>
   val onListItemClickedListener:OnListItemClickedListener

    constructor(tracers: ArrayList<TracerModel>, onListItemClickedListener: OnListItemClickedListener) {
        this.tracers = tracers
        this.onListItemClickedListener = onListItemClickedListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.row_card_tracers, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(tracers[position], position)
    }

    override fun getItemCount(): Int {
        return tracers.size
    }

    fun addItem(item: TracerModel) {
        tracers.add(item)
        notifyDataSetChanged()
    }

    fun setItemToPosition(tracer: TracerModel, itemPosition: Int) {
        tracers.set(itemPosition,tracer)
        notifyItemChanged(itemPosition)
    }

    /**
     * Rebinding from this position onward refreshes the positions captured by each shifted row's
     * click lambdas.
     */
    fun removeAt(position: Int) {
        tracers.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, tracers.size)
    }

    /**
     * Callbacks the host implements. The charge callback receives only the SIM number, and
     * onTracerExpired carries no tracer, so the host is not told which expired row was tapped.
     */
    interface OnListItemClickedListener {
        fun onTracerClicked(tracer: TracerModel,position: Int)
        fun onTracerLongClicked(tracer: TracerModel,position: Int)
        fun onTracerSettingsClicked(tracer: TracerModel)
        fun onTracerChargeClicked(simNumber: String)
        fun onTracerExpired()
        fun onRemoteControlClicked(tracer: TracerModel)
        fun onTracerMessagesClicked(tracer: TracerModel)

    }

    inner class ViewHolder  constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Runs on every bind, for new and recycled rows alike, so the branches below set
         * visibility and listeners for both outcomes instead of relying on layout defaults.
         */
        @SuppressLint("SetTextI18n")
        fun bindItems(tracer: TracerModel,position: Int) {
            val titleTxtView = itemView.findViewById<VazirTextView>(R.id.textView_title)
            titleTxtView.text = tracer.title

            val driveNameTxtView = itemView.findViewById<VazirTextView>(R.id.textView_driveName)
            driveNameTxtView.text  =  tracer.driverName

            val serialTxtView = itemView.findViewById<VazirTextView>(R.id.textView_serial)
            serialTxtView.text  = tracer.serial

            val expiredDateTxtView = itemView.findViewById<VazirTextView>(R.id.textView_expireDate)
            expiredDateTxtView.text  =  TimeServices.isoToJalaliJustDate(tracer.expiresAt)

            val simTxtView = itemView.findViewById<VazirTextView>(R.id.textView_simNumber)
            simTxtView.text  = tracer.simNumber

            // The manufacturer row shows only when the manufacturer text is non-empty; a recycled
            // row is hidden again otherwise.
            if(tracer.manufacturer.length > 0){
                val manufacturerLinerLayout = itemView.findViewById<LinearLayout>(R.id.linearLayout_manufacturer)
                manufacturerLinerLayout.visibility = View.VISIBLE
                val manufacturerText = itemView.findViewById<VazirTextView>(R.id.textView_manufacturer)
                manufacturerText.text = tracer.manufacturer
            } else itemView.findViewById<LinearLayout>(R.id.linearLayout_manufacturer).visibility = View.GONE

            // Only a type code exactly equal to "m700" shows the remote-control button, and other
            // codes hide it. The non-expired branch still attaches that button's listener.
            if(tracer.type.code == "m700"){
                val remoteControlText = itemView.findViewById<VazirTextView>(R.id.textView_remoteControl)
                remoteControlText.visibility = View.VISIBLE
            } else itemView.findViewById<VazirTextView>(R.id.textView_remoteControl).visibility = View.GONE

            val tracerIconImgView = itemView.findViewById<ImageView>(R.id.imageView_tracerIcon)
            // An expired tracer (isExpired == 1) is drawn with the "gray" colour instead of its
            // dataColor, and any other isExpired value is treated as active.
            tracerIconImgView.setImageResource(MapIcon.getMarkerIcon(tracer.usage.code, if(tracer.isExpired == 1) "gray" else tracer.dataColor))

            val noDataTxtView = itemView.findViewById<VazirTextView>(R.id.textView_noData)
            // The no-data label appears when either coordinate is null, so a tracer with only one
            // coordinate still counts as having no position.
            noDataTxtView.visibility = if (tracer.lastLat == null || tracer.lastLng == null) View.VISIBLE else View.GONE

            val tracerImageMap = itemView.findViewById<ImageView>(R.id.imageView_map)
            // Picasso fetches a 200x200 Google Static Maps image at zoom 15 centred on the last
            // coordinates. fit() scales it to the ImageView's measured size, which delays the
            // request until the view has been laid out.
            Picasso.get()
                .load("https://maps.googleapis.com/maps/api/staticmap?center="+(tracer.lastLat)+","+(tracer.lastLng)+"&zoom=15&size=200x200&key=YOUR_GOOGLE_MAPS_API_KEY")
                .fit()
                .into(tracerImageMap)
            // For an expired tracer, a tap only reports the expiry. This branch clears the
            // long-press and per-action listeners a recycled row may still hold from another tracer.
            if(tracer.isExpired == 1){
                itemView.setOnClickListener {
                    onListItemClickedListener.onTracerExpired()
                }
                itemView.setOnLongClickListener(null)
                for (id in intArrayOf(R.id.textView_tracerCharge, R.id.textView_tracerSettings, R.id.textView_remoteControl, R.id.textView_tracerMessages))
                    itemView.findViewById<View>(id).run { setOnClickListener(null); isClickable = false }
            }else{
                // Setting a click listener again makes each view clickable, which undoes the
                // isClickable = false that the expired branch may have left on a recycled row.
                itemView.setOnClickListener {
                    onListItemClickedListener.onTracerClicked(tracer,position)
                }

                itemView.setOnLongClickListener {
                    onListItemClickedListener.onTracerLongClicked(tracer,position)
                    true
                }

                // Charge passes only the SIM number, while settings, remote control and messages
                // pass the whole tracer.
                val tracerChargeTxtView = itemView.findViewById<VazirTextView>(R.id.textView_tracerCharge)
                tracerChargeTxtView.setOnClickListener {
                    onListItemClickedListener.onTracerChargeClicked(tracer.simNumber)
                }

                val tracerSettingsTxtView = itemView.findViewById<VazirTextView>(R.id.textView_tracerSettings)
                tracerSettingsTxtView.setOnClickListener {
                    onListItemClickedListener.onTracerSettingsClicked(tracer)
                }

                val remoteControlTxtView = itemView.findViewById<VazirTextView>(R.id.textView_remoteControl)
                remoteControlTxtView.setOnClickListener {
                    onListItemClickedListener.onRemoteControlClicked(tracer)
                }

                val trackerMessagesTxtView = itemView.findViewById<VazirTextView>(R.id.textView_tracerMessages)
                trackerMessagesTxtView.setOnClickListener {
                    onListItemClickedListener.onTracerMessagesClicked(tracer)
                }

            }

        }
    }
}
