/*
 * Draws the four-dot PIN pad and the fingerprint prompt, and turns user input into presenter
 * calls. In init, every pad cell gets a ClickedItemType tag and one shared click handler, which
 * maps the tag to a digit, a clear, or reopening the fingerprint dialog. The presenter calls
 * fillDots and clearDots to move each dot's ViewSwitcher between child 0 and the next child.
 * setPresenter must run before any click or fingerprint result arrives. Fingerprint listening goes
 * through Reprint and is cancelled when the dialog is cancelled or the view leaves its window.
 */
package ir.talrolor.gotracker.Activity.FingerPrint

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.View.OnClickListener
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ViewSwitcher
import com.github.ajalt.reprint.core.AuthenticationFailureReason
import com.github.ajalt.reprint.core.AuthenticationListener
import com.github.ajalt.reprint.core.Reprint
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R

class FingerPrintView(private val activity: Activity) : BaseView(activity), OnClickListener {

    /**
     * These tags sit on the pad cells so that one onClick can tell the cells apart. Each digit key
     * maps to its own number, and KEY_0 maps to 0.
     */
    private enum class ClickedItemType {
        KEY_1,
        KEY_2,
        KEY_3,
        KEY_4,
        KEY_5,
        KEY_6,
        KEY_7,
        KEY_8,
        KEY_9,
        KEY_0,
        KEY_CLEAR,
        ENTER_BY_FINGER_PRINTER
    }

    /**
     * The presenter implements these callbacks, but this view calls them through its concrete
     * presenter field.
     */
    interface OnViewActionListener {
        fun onKeyClicked(key: Int)
        fun onClearPin()
        fun onFingerPrinterSuccess()
    }

    /**
     * The presenter's onCreate sets this through setPresenter. Any click or fingerprint callback
     * before that throws, because the field is lateinit.
     */
    private lateinit var presenter: FingerPrintPresenter

    init {
        // Inflating with this view as the root attaches the layout to it, so the findViewById
        // calls below search that layout.
        inflate(context, R.layout.activity_finger_printer, this)
        findViewById<LinearLayout>(R.id.linearLayout_1).tag = ClickedItemType.KEY_1
        findViewById<LinearLayout>(R.id.linearLayout_2).tag = ClickedItemType.KEY_2
        findViewById<LinearLayout>(R.id.linearLayout_3).tag = ClickedItemType.KEY_3
        findViewById<LinearLayout>(R.id.linearLayout_4).tag = ClickedItemType.KEY_4
        findViewById<LinearLayout>(R.id.linearLayout_5).tag = ClickedItemType.KEY_5
        findViewById<LinearLayout>(R.id.linearLayout_6).tag = ClickedItemType.KEY_6
        findViewById<LinearLayout>(R.id.linearLayout_7).tag = ClickedItemType.KEY_7
        findViewById<LinearLayout>(R.id.linearLayout_8).tag = ClickedItemType.KEY_8
        findViewById<LinearLayout>(R.id.linearLayout_9).tag = ClickedItemType.KEY_9
        findViewById<LinearLayout>(R.id.linearLayout_0).tag = ClickedItemType.KEY_0
        findViewById<LinearLayout>(R.id.linearLayout_clear).tag = ClickedItemType.KEY_CLEAR
        findViewById<LinearLayout>(R.id.linearLayout_enter_by_finger_printer).tag = ClickedItemType.ENTER_BY_FINGER_PRINTER
        // All twelve cells share this object as their listener, and the tag set above decides what
        // each click means.
        findViewById<LinearLayout>(R.id.linearLayout_1).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linearLayout_2).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linearLayout_3).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linearLayout_4).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linearLayout_5).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linearLayout_6).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linearLayout_7).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linearLayout_8).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linearLayout_9).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linearLayout_0).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linearLayout_clear).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linearLayout_enter_by_finger_printer).setOnClickListener(this)
    }

    fun setPresenter(presenter: FingerPrintPresenter) {
        this.presenter = presenter
    }

    override fun onClick(v: View?) {
        // Every clicked view must carry a ClickedItemType tag; a null view or an untagged one
        // makes this cast throw.
        val clickedItemType = v?.tag as ClickedItemType
        when (clickedItemType) {
            // Each digit key passes its number, and the presenter appends it to a string, so key 0
            // adds the character "0".
            ClickedItemType.KEY_1 -> {
                presenter.onKeyClicked(1)
            }
            ClickedItemType.KEY_2 -> {
                presenter.onKeyClicked(2)
            }
            ClickedItemType.KEY_3 -> {
                presenter.onKeyClicked(3)
            }
            ClickedItemType.KEY_4 -> {
                presenter.onKeyClicked(4)
            }
            ClickedItemType.KEY_5 -> {
                presenter.onKeyClicked(5)
            }
            ClickedItemType.KEY_6 -> {
                presenter.onKeyClicked(6)
            }
            ClickedItemType.KEY_7 -> {
                presenter.onKeyClicked(7)
            }
            ClickedItemType.KEY_8 -> {
                presenter.onKeyClicked(8)
            }
            ClickedItemType.KEY_9 -> {
                presenter.onKeyClicked(9)
            }
            ClickedItemType.KEY_0 -> {
                presenter.onKeyClicked(0)
            }
            ClickedItemType.KEY_CLEAR -> {
                presenter.onClearPin()
            }
            // Reopens the prompt and starts a new authenticate call, for a user who cancelled the
            // earlier prompt.
            ClickedItemType.ENTER_BY_FINGER_PRINTER -> {
                showEnterByFingerPrinterDialog()
            }
        }
    }

    /**
     * position is the zero-based dot to fill, and 4 fills all four. A switcher moves on only while
     * it still shows child 0, so calling again leaves a filled dot filled. Values outside 0..4 do
     * nothing.
     */
    fun fillDots(position: Int) {
        when (position) {
            0 -> {
                if (findViewById<ViewSwitcher>(R.id.viewSwitcher_firstDot).displayedChild == 0) {
                    findViewById<ViewSwitcher>(R.id.viewSwitcher_firstDot).showNext()
                }
            }
            1 -> {
                if (findViewById<ViewSwitcher>(R.id.viewSwitcher_secondDot).displayedChild == 0) {
                    findViewById<ViewSwitcher>(R.id.viewSwitcher_secondDot).showNext()
                }
            }
            2 -> {
                if (findViewById<ViewSwitcher>(R.id.viewSwitcher_thirdDot).displayedChild == 0) {
                    findViewById<ViewSwitcher>(R.id.viewSwitcher_thirdDot).showNext()
                }
            }
            3 -> {
                if (findViewById<ViewSwitcher>(R.id.viewSwitcher_fourthDot).displayedChild == 0) {
                    findViewById<ViewSwitcher>(R.id.viewSwitcher_fourthDot).showNext()
                }
            }
            // The presenter shown never sends 4 here; it passes only 0 to 3.
            4 -> {
                if (findViewById<ViewSwitcher>(R.id.viewSwitcher_firstDot).displayedChild == 0) {
                    findViewById<ViewSwitcher>(R.id.viewSwitcher_firstDot).showNext()
                }
                if (findViewById<ViewSwitcher>(R.id.viewSwitcher_secondDot).displayedChild == 0) {
                    findViewById<ViewSwitcher>(R.id.viewSwitcher_secondDot).showNext()
                }
                if (findViewById<ViewSwitcher>(R.id.viewSwitcher_thirdDot).displayedChild == 0) {
                    findViewById<ViewSwitcher>(R.id.viewSwitcher_thirdDot).showNext()
                }
                if (findViewById<ViewSwitcher>(R.id.viewSwitcher_fourthDot).displayedChild == 0) {
                    findViewById<ViewSwitcher>(R.id.viewSwitcher_fourthDot).showNext()
                }
            }
        }
    }

    /**
     * This mirrors fillDots. Positions 0 to 3 empty one dot and 4 empties all four, and only
     * switchers not on child 0 step back. The presenter passes 4 after a wrong PIN and the new
     * length after a backspace.
     */
    fun clearDots(position: Int) {
        when (position) {
            0 -> {
                if (findViewById<ViewSwitcher>(R.id.viewSwitcher_firstDot).displayedChild != 0) {
                    findViewById<ViewSwitcher>(R.id.viewSwitcher_firstDot).showPrevious()
                }
            }
            1 -> {
                if (findViewById<ViewSwitcher>(R.id.viewSwitcher_secondDot).displayedChild != 0) {
                    findViewById<ViewSwitcher>(R.id.viewSwitcher_secondDot).showPrevious()
                }
            }
            2 -> {
                if (findViewById<ViewSwitcher>(R.id.viewSwitcher_thirdDot).displayedChild != 0) {
                    findViewById<ViewSwitcher>(R.id.viewSwitcher_thirdDot).showPrevious()
                }
            }
            3 -> {
                if (findViewById<ViewSwitcher>(R.id.viewSwitcher_fourthDot).displayedChild != 0) {
                    findViewById<ViewSwitcher>(R.id.viewSwitcher_fourthDot).showPrevious()
                }
            }
            4 -> {
                if (findViewById<ViewSwitcher>(R.id.viewSwitcher_firstDot).displayedChild != 0) {
                    findViewById<ViewSwitcher>(R.id.viewSwitcher_firstDot).showPrevious()
                }
                if (findViewById<ViewSwitcher>(R.id.viewSwitcher_secondDot).displayedChild != 0) {
                    findViewById<ViewSwitcher>(R.id.viewSwitcher_secondDot).showPrevious()
                }
                if (findViewById<ViewSwitcher>(R.id.viewSwitcher_thirdDot).displayedChild != 0) {
                    findViewById<ViewSwitcher>(R.id.viewSwitcher_thirdDot).showPrevious()
                }
                if (findViewById<ViewSwitcher>(R.id.viewSwitcher_fourthDot).displayedChild != 0) {
                    findViewById<ViewSwitcher>(R.id.viewSwitcher_fourthDot).showPrevious()
                }
            }
        }
    }

    /**
     * Each call builds a new dialog and its own Reprint listener.
     */
    fun showEnterByFingerPrinterDialog() {
        val enterByFingerPrinterDialog = Dialog(activity)
        // Android accepts the no-title feature only before setContentView, so this order is
        // required.
        enterByFingerPrinterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        enterByFingerPrinterDialog.setContentView(R.layout.dialog_enter_by_finger_printer)
        // The dialog spans the full width at content height, and its transparent background leaves
        // only the inflated layout visible.
        enterByFingerPrinterDialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        enterByFingerPrinterDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        // The left area, right area and done text only cancel the dialog, which stops listening
        // for a finger. The keypad stays usable afterwards.
        enterByFingerPrinterDialog.setOnCancelListener { Reprint.cancelAuthentication() }
        enterByFingerPrinterDialog.findViewById<LinearLayout>(R.id.linearLayout_left).setOnClickListener {
            enterByFingerPrinterDialog.cancel()
        }
        enterByFingerPrinterDialog.findViewById<LinearLayout>(R.id.linearLayout_right).setOnClickListener {
            enterByFingerPrinterDialog.cancel()
        }
        enterByFingerPrinterDialog.findViewById<VazirTextView>(R.id.textView_done).setOnClickListener {
            enterByFingerPrinterDialog.cancel()
        }

        // Fingerprint listening starts before the dialog is shown. On success the dialog closes and
        // the presenter opens the main screen.
        Reprint.authenticate(object : AuthenticationListener {
            // Dismiss rather than cancel, so the cancel listener does not call
            // cancelAuthentication after a success.
            override fun onSuccess(moduleTag: Int) {
                enterByFingerPrinterDialog.dismiss()
                presenter.onFingerPrinterSuccess()
            }

            // Every failure, fatal or not, only shows the invalid-finger text and leaves the
            // dialog open. The reason, the message and the code go unused.
            override fun onFailure(failureReason: AuthenticationFailureReason, fatal: Boolean, errorMessage: CharSequence, moduleTag: Int, errorCode: Int) {
                enterByFingerPrinterDialog.findViewById<VazirTextView>(R.id.textView_invalidFinger).visibility = View.VISIBLE
            }
        })

        // The dialog is shown only after its click handlers and the fingerprint listener are in
        // place.
        enterByFingerPrinterDialog.show()

    }

    /** The screen is gone (destroyed or rotated): stop listening for a finger. */
    override fun onDetachedFromWindow() {
        Reprint.cancelAuthentication()
        super.onDetachedFromWindow()
    }
}
