/*
 * Stand-in for PopupWindowHelper (cn.xm.weidongjian.popuphelper), which no registry serves: shows
 * a view in a platform PopupWindow across the top of the anchor's window.
 */
package cn.xm.weidongjian.popuphelper

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

class PopupWindowHelper(view: View) {
    private val popupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    fun showFromTop(anchor: View) {
        popupWindow.showAtLocation(anchor, Gravity.TOP, 0, 0)
    }

    fun dismiss() {
        popupWindow.dismiss()
    }
}
