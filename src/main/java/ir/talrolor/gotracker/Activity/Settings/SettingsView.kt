/*
 * Builds the settings screen as a view that inflates its layout, tags each tappable control with a
 * ClickedItemType and routes every tap through a single onClick that switches on that tag. Four
 * boolean fields mirror the on/off icons of the toggles: setSettingsSwitchesStatus loads them,
 * taps flip them locally and report the new value to the presenter. The map, send-method, max-zoom
 * and PIN choices open dialogs built here, whose submit buttons hand the picked value back to the
 * presenter. setPresenter must run before the view is attached or clicked, since
 * onAttachedToWindow and onClick use the lateinit presenter.
 */
package ir.talrolor.gotracker.Activity.Settings

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner

import com.ramotion.fluidslider.FluidSlider

import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.CustomView.VazirEditText
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R

class SettingsView(private val activity: Activity) : BaseView(activity), View.OnClickListener {

    /**
     * Set only through setPresenter; reading it earlier throws
     * UninitializedPropertyAccessException, so attaching the view and any click must come after
     * that call.
     */
    private lateinit var presenter: SettingsPresenter
    /**
     * Each status field records which toggle icon is showing, so onClick can tell whether a tap
     * turns it on or off; they hold these defaults until setSettingsSwitchesStatus replaces them.
     */
    private var fingerPrintStatus = false
    private var locationReportMarkerVisibilityStatus = true
    private var liveLocationPathStatus = false
    private var notificationStatus = true

    init {
        View.inflate(context, R.layout.activity_settings, this)
        // The title and back button are looked up inside the toolbar view, so those ids are
        // resolved within the toolbar only.
        findViewById<View>(R.id.toolbar).findViewById<VazirTextView>(R.id.textView_title).text = "تنظیمات"
        findViewById<VazirTextView>(R.id.textView_version).text = "نسخه : 1.7.0"
        // Every view given this class as click listener needs a ClickedItemType tag, because
        // onClick casts the tag without a null check and an untagged view would throw.
        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.imageView_back).tag = ClickedItemType.BACK
        findViewById<ImageView>(R.id.imageView_toggle_fingerPrint).tag = ClickedItemType.FINGER_PRINT
        findViewById<ImageView>(R.id.imageView_toggle_locationHistoryMarker).tag = ClickedItemType.LOCATION_HISTORY_MARKER
        findViewById<ImageView>(R.id.imageView_toggle_liveLocationPath).tag = ClickedItemType.LIVE_LOCATION_PATH
        findViewById<ImageView>(R.id.imageView_toggle_notification).tag = ClickedItemType.NOTIFICATION
        findViewById<VazirTextView>(R.id.textView_defaultMap).tag = ClickedItemType.DEFAULT_MAP
        findViewById<VazirTextView>(R.id.textView_onlineCommandSendMethod).tag = ClickedItemType.ONLINE_COMMAND_SEND_METHOD
        findViewById<VazirTextView>(R.id.textView_maxMapZoom).tag = ClickedItemType.MAX_MAP_ZOOM

        // Set View Click Listeners
        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.imageView_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.imageView_toggle_fingerPrint).setOnClickListener(this)
        findViewById<ImageView>(R.id.imageView_toggle_locationHistoryMarker).setOnClickListener(this)
        findViewById<ImageView>(R.id.imageView_toggle_liveLocationPath).setOnClickListener(this)
        findViewById<ImageView>(R.id.imageView_toggle_notification).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_defaultMap).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_onlineCommandSendMethod).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_maxMapZoom).setOnClickListener(this)
    }

    /**
     * Runs on each attach. On API 23 and later, if the fingerprint service is missing, reports no
     * hardware or has no enrolled prints, the toggle is disabled and made unclickable, the
     * presenter is told fingerprint is off, and taps on the whole row show a warning instead.
     * Below API 23 nothing is checked and the toggle stays usable.
     */
    override fun onAttachedToWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val fingerprintManager = context.getSystemService(Context.FINGERPRINT_SERVICE) as? FingerprintManager
            if (!(fingerprintManager != null && fingerprintManager.isHardwareDetected
                            && fingerprintManager.hasEnrolledFingerprints())) {
                findViewById<ImageView>(R.id.imageView_toggle_fingerPrint).isEnabled = false
                findViewById<ImageView>(R.id.imageView_toggle_fingerPrint).isClickable = false
                presenter.onFingerPrint(false)
                findViewById<LinearLayout>(R.id.linearLayout_fingerPrintRoot).setOnClickListener { showMessage(R.string.no_finger_printer, TopAlert.AlertType.Warning) }
            }
        }
        super.onAttachedToWindow()
    }

    fun setPresenter(presenter: SettingsPresenter) {
        this.presenter = presenter
    }

    override fun onClick(v: View?) {
        // Dispatches on the tag set in init rather than on view ids.
        when (v?.tag as ClickedItemType) {
            ClickedItemType.BACK -> activity.onBackPressed()
            ClickedItemType.FINGER_PRINT -> {
                // Turning fingerprint off updates icon and field at once, but a tap while off only
                // asks the presenter; the icon and fingerPrintStatus change to on only through
                // pinActivated or setSettingsSwitchesStatus.
                when (fingerPrintStatus) {
                    true -> {
                        findViewById<ImageView>(R.id.imageView_toggle_fingerPrint).setImageResource(R.drawable.icon_toggle_off)
                        fingerPrintStatus = false
                        presenter.onFingerPrint(false)
                    }
                    false -> presenter.onFingerPrint(true)
                }
            }
            // The other three toggles flip icon, field and presenter together, so each tap inverts
            // the stored value, e.g. true becomes false and
            // onLocationReportMarkerVisibility(false) is sent.
            ClickedItemType.LOCATION_HISTORY_MARKER -> {
                when (locationReportMarkerVisibilityStatus) {
                    true -> {
                        findViewById<ImageView>(R.id.imageView_toggle_locationHistoryMarker).setImageResource(R.drawable.icon_toggle_off)
                        locationReportMarkerVisibilityStatus = false
                        presenter.onLocationReportMarkerVisibility(false)
                    }
                    false -> {
                        findViewById<ImageView>(R.id.imageView_toggle_locationHistoryMarker).setImageResource(R.drawable.icon_toggle_on)
                        locationReportMarkerVisibilityStatus = true
                        presenter.onLocationReportMarkerVisibility(true)
                    }
                }
            }
            ClickedItemType.LIVE_LOCATION_PATH -> {
                when (liveLocationPathStatus) {
                    true -> {
                        findViewById<ImageView>(R.id.imageView_toggle_liveLocationPath).setImageResource(R.drawable.icon_toggle_off)
                        liveLocationPathStatus = false
                        presenter.onLiveLocationPath(false)
                    }
                    false -> {
                        findViewById<ImageView>(R.id.imageView_toggle_liveLocationPath).setImageResource(R.drawable.icon_toggle_on)
                        liveLocationPathStatus = true
                        presenter.onLiveLocationPath(true)
                    }
                }
            }
            ClickedItemType.NOTIFICATION -> {
                when (notificationStatus) {
                    true -> {
                        findViewById<ImageView>(R.id.imageView_toggle_notification).setImageResource(R.drawable.icon_toggle_off)
                        notificationStatus = false
                        presenter.onNotification(false)
                    }
                    false -> {
                        findViewById<ImageView>(R.id.imageView_toggle_notification).setImageResource(R.drawable.icon_toggle_on)
                        notificationStatus = true
                        presenter.onNotification(true)
                    }
                }
            }
            // These three rows keep no state in this view; they only notify the presenter.
            ClickedItemType.DEFAULT_MAP -> {
                presenter.onDefaultMap()
            }
            ClickedItemType.ONLINE_COMMAND_SEND_METHOD -> {
                presenter.onSendCommandMethod()
            }
            ClickedItemType.MAX_MAP_ZOOM -> {
                presenter.onMaxMapZoom()
            }
        }
    }

    /**
     * Overwrites all four mirrored fields and icons without calling the presenter, so loading
     * saved settings is not reported back as user changes.
     */
    fun setSettingsSwitchesStatus(fingerPrintStatus: Boolean, locationReportMarkerVisibilityStatus: Boolean, liveLocationPathStatus: Boolean, notificationStatus: Boolean) {
        findViewById<ImageView>(R.id.imageView_toggle_fingerPrint).setImageResource(if (fingerPrintStatus) R.drawable.icon_toggle_on else R.drawable.icon_toggle_off)
        this.fingerPrintStatus = fingerPrintStatus
        findViewById<ImageView>(R.id.imageView_toggle_locationHistoryMarker).setImageResource(if (locationReportMarkerVisibilityStatus) R.drawable.icon_toggle_on else R.drawable.icon_toggle_off)
        this.locationReportMarkerVisibilityStatus = locationReportMarkerVisibilityStatus
        findViewById<ImageView>(R.id.imageView_toggle_liveLocationPath).setImageResource(if (liveLocationPathStatus) R.drawable.icon_toggle_on else R.drawable.icon_toggle_off)
        this.liveLocationPathStatus = liveLocationPathStatus
        findViewById<ImageView>(R.id.imageView_toggle_notification).setImageResource(if (notificationStatus) R.drawable.icon_toggle_on else R.drawable.icon_toggle_off)
        this.notificationStatus = notificationStatus
    }

    /**
     * Submit does not close this dialog: it passes the dialog and the typed text to onCommitPin,
     * and the dialog stays open until something cancels it, such as pinActivated.
     */
    fun showSetPinDialog() {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_set_pin)
        // The transparent window background lets the layout draw its own shape.
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        // Set View Click Listeners
        dialog.findViewById<LinearLayout>(R.id.linearLayout_left).setOnClickListener { dialog.cancel() }
        dialog.findViewById<LinearLayout>(R.id.linearLayout_right).setOnClickListener { dialog.cancel() }
        dialog.findViewById<VazirTextView>(R.id.textView_cancel).setOnClickListener { dialog.cancel() }
        dialog.findViewById<VazirTextView>(R.id.textView_submit).setOnClickListener { presenter.onCommitPin(dialog, dialog.findViewById<VazirEditText>(R.id.editText_pin).text.toString()) }

        dialog.show()
    }

    fun showDefaultMapDialog(selectedMapPosition: Int) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_default_map)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        // Set View Click Listeners
        dialog.findViewById<LinearLayout>(R.id.linearLayout_left_dm).setOnClickListener { dialog.cancel() }
        dialog.findViewById<LinearLayout>(R.id.linearLayout_right_dm).setOnClickListener { dialog.cancel() }
        dialog.findViewById<VazirTextView>(R.id.textView_cancel_dm).setOnClickListener { dialog.cancel() }

        //Create Content For Spinner
        val list = arrayListOf("معمولی گوگل", "ترافیک گوگل", "ماهواره ای گوگل", "ترکیبی گوگل", "OpenStreet", "MapBox", "ماهواره ای MapBox", "حالت شب MapBox", "نقشه‌ی ایرانی")

        // Set Spinner
        val spinnerArrayAdapter = ArrayAdapter(activity.applicationContext, R.layout.spinner_row_item, list)
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_row_dropdown)
        dialog.findViewById<Spinner>(R.id.spinner_maps).adapter = spinnerArrayAdapter
        dialog.findViewById<Spinner>(R.id.spinner_maps).setSelection(selectedMapPosition)

        // Set More View Click Listeners
        dialog.findViewById<VazirTextView>(R.id.textView_submit_dm).setOnClickListener {
            // Only submit reports a choice; the cancel paths above close the dialog without
            // telling the presenter.
            dialog.cancel()
            presenter.onCommitDefaultMap(dialog.findViewById<Spinner>(R.id.spinner_maps).selectedItemPosition)
        }
        dialog.show()
    }

    fun showOnlineCommandSendMethodDialog(selectedMethodPosition: Int) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_online_command_send_method)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        // Set View Click Listeners
        dialog.findViewById<LinearLayout>(R.id.linearLayout_left_ocsm).setOnClickListener { dialog.cancel() }
        dialog.findViewById<LinearLayout>(R.id.linearLayout_right_ocsm).setOnClickListener { dialog.cancel() }
        dialog.findViewById<VazirTextView>(R.id.textView_cancel_ocsm).setOnClickListener { dialog.cancel() }

        //Create Content For Spinner
        val list = arrayListOf("اتوماتیک", "آنلاین", "پیامک")

        // Set Spinner
        val spinnerArrayAdapter = ArrayAdapter(activity.applicationContext, R.layout.spinner_row_item, list)
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_row_dropdown)
        dialog.findViewById<Spinner>(R.id.spinner_online_command_send_method).adapter = spinnerArrayAdapter
        dialog.findViewById<Spinner>(R.id.spinner_online_command_send_method).setSelection(selectedMethodPosition)

        // Set More View Click Listeners
        dialog.findViewById<VazirTextView>(R.id.textView_submit_ocsm).setOnClickListener {
            dialog.cancel()
            presenter.onCommitSendCommandMethod(dialog.findViewById<Spinner>(R.id.spinner_online_command_send_method).selectedItemPosition)
        }
        dialog.show()
    }

    fun showMaxMapZoomDialog(selectedMaxMapZoom: Int) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_settings_max_map_zoom)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        // Set View Click Listeners
        dialog.findViewById<LinearLayout>(R.id.linearLayout_left).setOnClickListener { dialog.cancel() }
        dialog.findViewById<LinearLayout>(R.id.linearLayout_right).setOnClickListener { dialog.cancel() }
        dialog.findViewById<VazirTextView>(R.id.textView_cancel).setOnClickListener { dialog.cancel() }

        // Set Slider Position Listener
        val slider = dialog.findViewById<FluidSlider>(R.id.fluidSlider)
        // Slider position runs from 0 to 1 and is shown as a zoom level from 1 to 20 via 1 + (pos
        // * 19).toInt(), e.g. pos 0.5 gives 1 + 9 = 10 and pos 1.0 gives 20.
        slider.positionListener = { pos ->
            slider.bubbleText = (1 + (pos * 19).toInt()).toString()
        }

        // Set Slider Default Position
        slider.position = (selectedMaxMapZoom.toFloat() / 20.toFloat())

        // Set Slider Start And End Text
        slider.startText = 1.toString()
        slider.endText = 20.toString()

        dialog.findViewById<VazirTextView>(R.id.textView_submit).setOnClickListener {
            // Uses the same formula as the bubble text, so the committed value matches what the
            // bubble shows. A saved level n opens at position n / 20 and comes back as n for 1 to
            // 20, e.g. 15 gives 0.75, then 1 + (14.25).toInt() = 15; a saved 0 opens at position 0
            // and commits as 1.
            val inputNumber = 1 + (19 * slider.position).toInt()
            presenter.onCommitMaxMapZoom(inputNumber)
            dialog.cancel()
        }
        dialog.show()
    }

    /**
     * Completes the fingerprint switch-on that onClick leaves to the presenter: shows the on icon,
     * records the state and closes the dialog passed in.
     */
    fun pinActivated(dialog: Dialog) {
        findViewById<ImageView>(R.id.imageView_toggle_fingerPrint).setImageResource(R.drawable.icon_toggle_on)
        fingerPrintStatus = true
        dialog.cancel()
    }

    /**
     * Values carried in view tags so the one onClick can tell which control was tapped.
     */
    private enum class ClickedItemType {
        BACK, FINGER_PRINT, LOCATION_HISTORY_MARKER, LIVE_LOCATION_PATH, NOTIFICATION, DEFAULT_MAP, ONLINE_COMMAND_SEND_METHOD, MAX_MAP_ZOOM
    }

    /**
     * Callbacks named after the presenter calls this view makes: toggles pass the new state, the
     * three row taps take no argument, and the commit methods pass the PIN dialog and text, a list
     * index, or a zoom level from 1 to 20.
     */
    interface OnViewActionListener {
        fun onFingerPrint(isChecked: Boolean)
        fun onLocationReportMarkerVisibility(isChecked: Boolean)
        fun onLiveLocationPath(isChecked: Boolean)
        fun onNotification(isChecked: Boolean)
        fun onDefaultMap()
        fun onSendCommandMethod()
        fun onMaxMapZoom()
        fun onCommitPin(dialog: Dialog, pin: String)
        fun onCommitDefaultMap(position: Int)
        fun onCommitSendCommandMethod(position: Int)
        fun onCommitMaxMapZoom(value: Int)
    }
}
