/*
 * Shows a list of tracers as rows, each with a name and an active or inactive state, and lets a
 * tap on a row switch that state. A tap flips isActive on the model in the list the caller passed
 * in, so anyone else holding that list sees the change. It then redraws the row's icons and
 * refreshes the whole list. Next it tells mainView about the new visibility for that tracer's id.
 * Last, it saves the flag through SharedPreferenceHelper under the id's string. The map icon,
 * which only active rows show, passes the id to mainView.onMarkerItemClick.
 */
package ir.talrolor.gotracker.Adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RelativeLayout

import ir.talrolor.gotracker.Activity.Main.MainView
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.DataModel.HomeTracerListModel
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper

import java.util.ArrayList

class HomeFragmentTracerListAdapter(activity : Activity, mainView : MainView, homePageSpinnerModels : ArrayList<HomeTracerListModel>) : BaseAdapter() {

    private val mainView : MainView
    private val homePageSpinnerModels : ArrayList<HomeTracerListModel>
    private var inflater : LayoutInflater

    init {
        // The inflater comes from the application context, not the activity itself, so rows are
        // inflated without the activity's own context.
        inflater = LayoutInflater.from(activity.applicationContext)
        this.mainView = mainView
        this.homePageSpinnerModels = homePageSpinnerModels
    }

    override fun getCount(): Int {
        return homePageSpinnerModels.size
    }

    /**
     * Every position returns null here and 0 from getItemId, so getView reads the list by position
     * directly.
     */
    override fun getItem(i: Int): Any? {
        return null
    }

    override fun getItemId(i: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {

        // A fresh row is inflated on every call and convertView is ignored. Each row therefore
        // gets new views and new listeners. With a null root, the row's root layout params are not
        // resolved against viewGroup.
        val view= inflater.inflate(R.layout.row_main_tracers_list,null)

        view.findViewById<VazirTextView>(R.id.textView_title).text= homePageSpinnerModels[position].name


        // An active model shows the connected and checked icons and a visible map icon. An
        // inactive one shows the disable and uncheck icons, and its map icon is GONE so it takes
        // no space.
        when(homePageSpinnerModels[position].isActive){
            true-> {
                view.findViewById<ImageView>(R.id.imageView_status).setImageResource(R.drawable.icon_connected)
                view.findViewById<ImageView>(R.id.show_on_map).visibility=View.VISIBLE
                view.findViewById<ImageView>(R.id.imageView_selected).setImageResource(R.drawable.icon_checked)
            }
            false->{
                view.findViewById<ImageView>(R.id.imageView_status).setImageResource(R.drawable.icon_disable)
                view.findViewById<ImageView>(R.id.show_on_map).visibility=View.GONE
                view.findViewById<ImageView>(R.id.imageView_selected).setImageResource(R.drawable.icon_uncheck)
            }
        }

        view.findViewById<RelativeLayout>(R.id.frameLayout_root).setOnClickListener {
            homePageSpinnerModels[position].isActive = !homePageSpinnerModels[position].isActive

            // Only the two icons are set here. The map icon's visibility is updated when
            // notifyDataSetChanged below makes the list call getView again.
            when(homePageSpinnerModels[position].isActive){
                true-> {
                    view.findViewById<ImageView>(R.id.imageView_status).setImageResource(R.drawable.icon_connected)
                    view.findViewById<ImageView>(R.id.imageView_selected).setImageResource(R.drawable.icon_checked)
                }
                false->{
                    view.findViewById<ImageView>(R.id.imageView_status).setImageResource(R.drawable.icon_disable)
                    view.findViewById<ImageView>(R.id.imageView_selected).setImageResource(R.drawable.icon_uncheck)
                }
            }

            this.notifyDataSetChanged()
            // If the model's id is null, the !! throws here. That happens after the flag has
            // flipped and the list has refreshed, but before the preference is written.
            mainView.updateMarkerVisibility(homePageSpinnerModels[position].id!!,homePageSpinnerModels[position].isActive)
            SharedPreferenceHelper.setValue(homePageSpinnerModels[position].id.toString() , homePageSpinnerModels[position].isActive)
        }

        view.findViewById<ImageView>(R.id.show_on_map).setOnClickListener {
            // The id is passed on as it is, which may be null.
            mainView.onMarkerItemClick(homePageSpinnerModels[position].id)
        }

        return view
    }
}
