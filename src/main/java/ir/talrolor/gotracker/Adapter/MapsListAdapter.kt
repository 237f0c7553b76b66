/*
 * Lists map items in a BaseAdapter, one row per item, showing a title and two icons chosen by the
 * item's status flag. Rows follow the view-holder pattern. A row is inflated only when no
 * convertView is offered, and its looked-up views are kept in the row's tag for later reuse.
 * update swaps in a new list reference and refreshes all rows.
 */
package ir.talrolor.gotracker.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import ir.talrolor.gotracker.DataModel.MapItemModel
import ir.talrolor.gotracker.R

import java.util.ArrayList

class MapsListAdapter(private var items: ArrayList<MapItemModel>) : BaseAdapter() {

    override fun getItemId(i: Int): Long {
        // The item id is simply its position, so ids move when the list changes.
        return i.toLong()
    }

    /**
     * Every row has the same layout and getView sets all of its views, so one view type serves
     * every position, however many items the list has or comes to have.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    override fun getItem(i: Int): MapItemModel {
        return items[i]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        var row = convertView
        if (row == null) {
            // Inflating with parent and attachToRoot false gives the row layout params from parent
            // without adding it to parent. The list adds the returned row itself.
            row = LayoutInflater.from(parent.context).inflate(R.layout.row_main_maps_list, parent, false)
            holder = ViewHolder(row)
            if (row != null) {
                row.tag = holder
            }
        } else {
            // A recycled row already carries its holder in its tag, so no findViewById lookups
            // repeat.
            holder = row.tag as ViewHolder
        }
        val model = items[position]

        if (holder.title != null)
            holder.title!!.text = model.title

        // Each branch sets both icons. For example, a row last used for a true item and now bound
        // to a false one gets the unselected and disconnected icons, with nothing left over from
        // before.
        if (model.status) {
            if (holder.selected != null)
                holder.selected!!.setImageResource(R.drawable.icon_selected)

            if (holder.status != null)
                holder.status!!.setImageResource(R.drawable.icon_connected)
        } else {
            if (holder.selected != null)
                holder.selected!!.setImageResource(R.drawable.icon_unselected)

            if (holder.status != null)
                holder.status!!.setImageResource(R.drawable.icon_disconnected)
        }

        return row as View
    }

    override fun getCount(): Int {
        return items.size
    }

    fun update(newItems: ArrayList<MapItemModel>) {
        // The adapter keeps the newItems reference itself. Later changes the caller makes to that
        // list show up on the next refresh.
        items = newItems
        this.notifyDataSetChanged()
    }

    private class ViewHolder(row: View?) {
        var title: TextView? = null
        var selected: ImageView? = null
        var status: ImageView? = null

        /**
         * A view missing from the layout leaves its field null, and getView skips that view.
         */
        init {
            this.title = row?.findViewById(R.id.textView_mapTitle)
            this.selected = row?.findViewById(R.id.imageView_selected)
            this.status = row?.findViewById(R.id.imageView_status)
        }
    }

}
