/*
 * Screen view that inflates the sm layout into itself and keeps the presenter that receives its
 * actions.
 */
package ir.talrolor.gotracker.Temp.MVP

import android.widget.LinearLayout
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.R

class View(private val activity: Activity) :
    BaseView(activity),
    android.view.View.OnClickListener {

    private lateinit var presenter: Presenter

    fun setPresenter(presenter: Presenter) {
        this.presenter = presenter
    }

    interface OnViewActionListener {
        fun onSm()
    }

    /**
     * Passing this as root attaches the layout's children directly to this view, so they exist
     * once construction ends.
     */
    init { //first function in view helper class that needs to call
        LinearLayout.inflate(context, R.layout.sm, this)
    }

    private enum class ClickedItemType

    override fun onClick(v: android.view.View?) {
        val type = v?.tag as ClickedItemType
    }

}
