/*
 * Inflates the About layout, fills in the title and version text, and tags each clickable item
 * with an enum value so one click handler can tell them apart. Back goes to the activity, while
 * website, Telegram and Instagram go to the presenter. The support item opens a dialog whose rows
 * each call one presenter support method. setPresenter must run before any click other than back
 * arrives.
 */
package ir.talrolor.gotracker.Activity.About

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R

@SuppressLint("ViewConstructor")
class AboutView(private val activity: Activity) :
    BaseView(activity), View.OnClickListener {

    private lateinit var presenter: AboutPresenter

    /**
     * Stored as each clickable view's tag and read back in onClick, so every view given this
     * listener must carry one of these values.
     */
    private enum class ClickedItemType {
        BACK,
        WEB,
        TELEGRAM,
        INSTAGRAM,
        SUPPORT
    }

    /**
     * Implemented by AboutPresenter; it has one method per action the view forwards, covering each
     * contact channel and support entry.
     */
    interface OnViewActionListener {
        fun onWeb()
        fun onTelegramChanel()
        fun onInstagram()
        fun onSupportTele1()
        fun onSupportTele2()
        fun onSupportPhone1()
        fun onSupportPhone2()
        fun onSupportPhone3()
        fun onSupportWhatsApp1()
        fun onSupportWhatsApp2()
    }

    init {
        inflate(context, R.layout.activity_about, this)

        // set title
        findViewById<View>(R.id.toolbar)
            .findViewById<VazirTextView>(R.id.textView_title).text = "ارتباط با ما"

        // set version
        findViewById<VazirTextView>(R.id.textView_version).text = "نسخه : 1.7.0"

        // set click listener
        findViewById<View>(R.id.toolbar)
            .findViewById<ImageView>(R.id.imageView_back).tag = ClickedItemType.BACK
        findViewById<LinearLayout>(R.id.linearLayout_website).tag = ClickedItemType.WEB
        findViewById<LinearLayout>(R.id.linearLayout_telegram).tag = ClickedItemType.TELEGRAM
        findViewById<LinearLayout>(R.id.linearLayout_instagram).tag = ClickedItemType.INSTAGRAM
        findViewById<LinearLayout>(R.id.linearLayout_callSupport).tag = ClickedItemType.SUPPORT
        // The same five views tagged above get this view as their listener, so a new clickable
        // item needs both a tag and a listener.
        findViewById<View>(R.id.toolbar)
            .findViewById<ImageView>(R.id.imageView_back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linearLayout_website).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linearLayout_telegram).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linearLayout_instagram).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linearLayout_callSupport).setOnClickListener(this)
    }

    fun setPresenter(presenter: AboutPresenter) {
        this.presenter = presenter
    }

    override fun onClick(v: View?) {
        // The tag set in init picks the branch; for example, a tap on the website row carries WEB
        // and ends in presenter.onWeb().
        val type = v?.tag as ClickedItemType

        when (type) {
            ClickedItemType.BACK -> activity.onBackPressed()
            ClickedItemType.WEB -> presenter.onWeb()
            ClickedItemType.TELEGRAM -> presenter.onTelegramChanel()
            ClickedItemType.INSTAGRAM -> presenter.onInstagram()
            // Support has no single target, so it opens a chooser dialog instead of calling the
            // presenter directly.
            ClickedItemType.SUPPORT -> showCallSupportDialog()
        }
    }

    /**
     * Builds a new untitled dialog on each call, at full width and content height with a
     * transparent window background. The left and right areas and the cancel text dismiss it, and
     * every other row calls one presenter method while leaving the dialog open.
     */
    private fun showCallSupportDialog() {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_call_support)
        dialog.window!!.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.findViewById<LinearLayout>(R.id.linearLayout_left).setOnClickListener { dialog.cancel() }
        dialog.findViewById<LinearLayout>(R.id.linearLayout_right).setOnClickListener { dialog.cancel() }
        dialog.findViewById<VazirTextView>(R.id.textView_cancel).setOnClickListener { dialog.cancel() }
        dialog.findViewById<VazirTextView>(R.id.textView_phone1).setOnClickListener { presenter.onSupportPhone1() }
        dialog.findViewById<VazirTextView>(R.id.textView_phone2).setOnClickListener { presenter.onSupportPhone2() }
        dialog.findViewById<VazirTextView>(R.id.textView_phone3).setOnClickListener { presenter.onSupportPhone3() }
        dialog.findViewById<VazirTextView>(R.id.textView_whatsapp1).setOnClickListener { presenter.onSupportWhatsApp1() }
        dialog.findViewById<VazirTextView>(R.id.textView_whatsapp2).setOnClickListener { presenter.onSupportWhatsApp2() }
        dialog.findViewById<VazirTextView>(R.id.textView_telegram1).setOnClickListener { presenter.onSupportTele1() }
        dialog.findViewById<VazirTextView>(R.id.textView_telegram2).setOnClickListener { presenter.onSupportTele2() }
        dialog.show()
    }
}
