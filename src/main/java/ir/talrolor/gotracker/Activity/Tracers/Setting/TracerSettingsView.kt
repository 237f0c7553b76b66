package ir.talrolor.gotracker.Activity.Tracers.Setting

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.core.content.ContextCompat
import com.ramotion.fluidslider.FluidSlider
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.VazirEditText
import ir.talrolor.gotracker.CustomView.VazirLightTextView
import ir.talrolor.gotracker.CustomView.VazirMediumTextView
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R

class TracerSettingsView(
    private val activity: Activity,
    tracerTitle: String
) : BaseView(activity), View.OnClickListener {

    private lateinit var presenter: TracerSettingsPresenter
    enum class ClickedItemType {
        BACK,
        ALARM_SETTING,
        TRACER_SETTING
    }

    var tracerSettingMode: ClickedItemType = ClickedItemType.ALARM_SETTING

    interface OnViewActionListener {
        fun onSendCommand(smsCommand: String, onlineCommand: String?, canBeSendViaOnlineCommand: Boolean)
        fun onSendCommand(smsCommand: String, onlineCommand: String?, canBeSendViaOnlineCommand: Boolean, imageViewSwitch: ImageView?, commandId: String?)
        fun onAlarmSettingClicked()
        fun onTracerSettingClicked()
        fun onShowSetAdmin(which: String, title: String, subTitle: String, defaultValue: String, minValidInputTextLength: Int, actionSMS: String, actionOC: String?, canBeSendViaOnlineCommand: Boolean, with98Prefix: Boolean, saveCommandSuffix: String)
        fun onSaveAdmin(which: String, saveCommandSuffix: String, phoneNumber: String)

    }

    init {
        LinearLayout.inflate(context, R.layout.activity_tracer_settings, this)

        findViewById<View>(R.id.toolbar).findViewById<VazirTextView>(R.id.textView_title).text = "تنظیمات $tracerTitle"

        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.imageView_back).tag = ClickedItemType.BACK
        findViewById<VazirTextView>(R.id.textView_alarmSetting).tag = ClickedItemType.ALARM_SETTING
        findViewById<VazirTextView>(R.id.textView_tracerSetting).tag =
            ClickedItemType.TRACER_SETTING

        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.imageView_back).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_alarmSetting).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_tracerSetting).setOnClickListener(this)
    }

    fun setPresenter(presenter: TracerSettingsPresenter) {
        this.presenter = presenter
    }

    override fun onClick(v: View?) {
        when (v?.tag as ClickedItemType) {
            ClickedItemType.BACK -> activity.onBackPressed()
            ClickedItemType.ALARM_SETTING -> {
                if (tracerSettingMode != ClickedItemType.ALARM_SETTING) {
                    presenter.onAlarmSettingClicked()
                    tracerSettingMode = ClickedItemType.ALARM_SETTING
                    changeTracerSettingModeView()
                }
            }
            ClickedItemType.TRACER_SETTING -> {
                if (tracerSettingMode != ClickedItemType.TRACER_SETTING) {
                    presenter.onTracerSettingClicked()
                    tracerSettingMode = ClickedItemType.TRACER_SETTING
                    changeTracerSettingModeView()
                }
            }
        }
    }

    fun createTracerSettingsSwitchRow(
        title: String,
        enableActionSMS: String,
        disableActionSMS: String,
        enableActionOC: String?,
        disableActionOC: String?,
        canBeSendViaOnlineCommand: Boolean,
        status: Boolean,
        receiveMethods: IntArray? = null
    ) {
        val row =
            LinearLayout.inflate(context, R.layout.row_tracer_settings_switch, null)
        row.findViewById<VazirTextView>(R.id.textView_title_rtss).text = title

        if (status) {
            row.findViewById<ImageView>(R.id.imageView_switch_rtss)
                .setImageResource(R.drawable.icon_toggle_on)
            row.findViewById<ImageView>(R.id.imageView_switch_rtss).tag = "1"
        }

        row.findViewById<ImageView>(R.id.imageView_switch_rtss).setOnClickListener {

            val currentStatus = row.findViewById<ImageView>(R.id.imageView_switch_rtss).tag.toString() == "1"

            if (currentStatus) {
                presenter.onSendCommand(disableActionSMS, disableActionOC, canBeSendViaOnlineCommand, row.findViewById<ImageView>(R.id.imageView_switch_rtss), enableActionSMS)
            } else {
                if (receiveMethods != null) {
                    val dialog = Dialog(activity)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setContentView(R.layout.dialog_tracer_settings_receive_method)
                    dialog.window!!.setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

                    dialog.findViewById<LinearLayout>(R.id.linearLayout_left_tsrm)
                        .setOnClickListener { dialog.cancel() }
                    dialog.findViewById<LinearLayout>(R.id.linearLayout_right_tsrm)
                        .setOnClickListener { dialog.cancel() }
                    dialog.findViewById<VazirTextView>(R.id.textView_cancel_tsrm)
                        .setOnClickListener { dialog.cancel() }

                    dialog.findViewById<VazirMediumTextView>(R.id.textView_title_tsrm).text = title

                    val items = ArrayList<String>()
                    if (receiveMethods.contains(0)) {
                        items.add("آنلاین")
                    }
                    if (receiveMethods.contains(1)) {
                        items.add("آنلاین و پیامک")
                    }
                    if (receiveMethods.contains(2)) {
                        items.add("آنلاین و پیامک و تماس")
                    }

                    val adapter = ArrayAdapter(activity.applicationContext, R.layout.spinner_row_item, items)
                    adapter.setDropDownViewResource(R.layout.spinner_row_dropdown)
                    dialog.findViewById<Spinner>(R.id.spinner_receive_method_tsrm).adapter = adapter

                    dialog.findViewById<VazirTextView>(R.id.textView_submit_tsrm).setOnClickListener {
                        val receiveMethod = dialog.findViewById<Spinner>(R.id.spinner_receive_method_tsrm).selectedItemPosition.toString()
                        presenter.onSendCommand(
                            enableActionSMS.replace("RM", receiveMethod),
                            enableActionOC?.replace("RM", receiveMethod),
                            canBeSendViaOnlineCommand,
                            row.findViewById<ImageView>(R.id.imageView_switch_rtss),
                            enableActionSMS
                        )
                        dialog.dismiss()
                    }

                    dialog.show()
                } else {
                    presenter.onSendCommand(enableActionSMS, enableActionOC, canBeSendViaOnlineCommand, row.findViewById<ImageView>(R.id.imageView_switch_rtss), enableActionSMS)
                }
            }

        }

        findViewById<LinearLayout>(R.id.linearLayout_tracerSettingsRoot).addView(row)
    }

    fun createTracerSettingsSwitchRow(
        title: String,
        subTitle: String,
        minSeek: Int,
        maxSeek: Int,
        unit: String,
        enableActionSMS: String,
        disableActionSMS: String,
        enableActionOC: String?,
        disableActionOC: String?,
        canBeSendViaOnlineCommand: Boolean,
        status: Boolean,
        receiveMethods: IntArray? = null
    ) {
        val row = LinearLayout.inflate(context, R.layout.row_tracer_settings_switch, null)
        row.findViewById<VazirTextView>(R.id.textView_title_rtss).text = title

        if (status) {
            row.findViewById<ImageView>(R.id.imageView_switch_rtss)
                .setImageResource(R.drawable.icon_toggle_on)
            row.findViewById<ImageView>(R.id.imageView_switch_rtss).tag = "1"
        }

        row.findViewById<ImageView>(R.id.imageView_switch_rtss).setOnClickListener {

            val currentStatus = row.findViewById<ImageView>(R.id.imageView_switch_rtss).tag.toString() == "1"

            if (currentStatus) {
                presenter.onSendCommand(
                    disableActionSMS,
                    disableActionOC,
                    canBeSendViaOnlineCommand,
                    row.findViewById<ImageView>(R.id.imageView_switch_rtss),
                    enableActionSMS
                )
            } else {

                val dialog = Dialog(activity)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.dialog_tracer_settings_row_seek_bar)
                dialog.window!!.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

                dialog.findViewById<LinearLayout>(R.id.linearLayout_left)
                    .setOnClickListener { dialog.cancel() }
                dialog.findViewById<LinearLayout>(R.id.linearLayout_right)
                    .setOnClickListener { dialog.cancel() }
                dialog.findViewById<VazirTextView>(R.id.textView_cancel)
                    .setOnClickListener { dialog.cancel() }

                dialog.findViewById<VazirMediumTextView>(R.id.textView_title).text =
                    title
                dialog.findViewById<VazirTextView>(R.id.textView_subtitle).text =
                    subTitle

                val seekLength = maxSeek - minSeek

                dialog.findViewById<FluidSlider>(R.id.fluidSlider).apply {
                    positionListener = { pos ->
                        bubbleText = (minSeek + (pos * seekLength).toInt()).toString()
                        dialog.findViewById<VazirTextView>(R.id.textView_valueAndUnit).text =
                            (minSeek + (pos * seekLength).toInt()).toString() + " " + unit
                    }
                    position = 0F
                    startText = minSeek.toString()
                    endText = maxSeek.toString()
                }

                dialog.findViewById<VazirTextView>(R.id.textView_valueAndUnit).text =
                    minSeek.toString() + " " + unit

                if (receiveMethods != null) {
                    if (dialog.findViewById<LinearLayout>(R.id.linearLayout_receive_method).visibility != View.VISIBLE) {
                        dialog.findViewById<LinearLayout>(R.id.linearLayout_receive_method).visibility =
                            View.VISIBLE
                    }

                    val items = ArrayList<String>()
                    if (receiveMethods.contains(0)) {
                        items.add("آنلاین")
                    }
                    if (receiveMethods.contains(1)) {
                        items.add("آنلاین و پیامک")
                    }
                    if (receiveMethods.contains(2)) {
                        items.add("آنلاین و پیامک و تماس")
                    }

                    val adapter = ArrayAdapter(activity.applicationContext, R.layout.spinner_row_item, items)
                    adapter.setDropDownViewResource(R.layout.spinner_row_dropdown)
                    dialog.findViewById<Spinner>(R.id.spinner_receive_method).adapter = adapter

                    dialog.findViewById<VazirTextView>(R.id.textView_submit).setOnClickListener {
                        val againInterval =
                            (minSeek + (seekLength * dialog.findViewById<FluidSlider>(
                                R.id.fluidSlider
                            ).position)).toInt().toString()
                        val receiveMethod = dialog.findViewById<Spinner>(R.id.spinner_receive_method).selectedItemPosition.toString()
                        presenter.onSendCommand(
                            enableActionSMS.replace("\$", againInterval).replace("RM", receiveMethod),
                            enableActionOC?.replace("\$", againInterval)?.replace("RM", receiveMethod),
                            canBeSendViaOnlineCommand,
                            row.findViewById<ImageView>(R.id.imageView_switch_rtss),
                            enableActionSMS
                        )
                        dialog.dismiss()
                    }

                } else {
                    if (dialog.findViewById<LinearLayout>(R.id.linearLayout_receive_method).visibility == View.VISIBLE) {
                        dialog.findViewById<LinearLayout>(R.id.linearLayout_receive_method).visibility =
                            View.GONE
                    }
                    dialog.findViewById<VazirTextView>(R.id.textView_submit).setOnClickListener {
                        val againInterval =
                            (minSeek + (seekLength * dialog.findViewById<FluidSlider>(
                                R.id.fluidSlider
                            ).position)).toInt().toString()
                        presenter.onSendCommand(
                            enableActionSMS.replace("\$", againInterval),
                            enableActionOC?.replace("\$", againInterval),
                            canBeSendViaOnlineCommand,
                            row.findViewById<ImageView>(R.id.imageView_switch_rtss),
                            enableActionSMS
                        )
                        dialog.dismiss()
                    }
                }

                dialog.show()

            }

        }

        findViewById<LinearLayout>(R.id.linearLayout_tracerSettingsRoot).addView(row)

    }


    fun createTracerSettingsSwitchRow(
        title: String,
        subTitle1: String,
        subTitle2: String,
        minSeek1: Int,
        maxSeek1: Int,
        minSeek2: Int,
        maxSeek2: Int,
        unit1: String,
        unit2: String,
        enableActionSMS: String,
        disableActionSMS: String,
        enableActionOC: String?,
        disableActionOC: String?,
        canBeSendViaOnlineCommand: Boolean,
        status: Boolean,
        receiveMethods: IntArray? = null,
        m500300PlusAccMode: Boolean = false
    ) {
        val row = LinearLayout.inflate(context, R.layout.row_tracer_settings_switch, null)
        row.findViewById<VazirTextView>(R.id.textView_title_rtss).text = title

        if (status) {
            row.findViewById<ImageView>(R.id.imageView_switch_rtss)
                .setImageResource(R.drawable.icon_toggle_on)
            row.findViewById<ImageView>(R.id.imageView_switch_rtss).tag = "1"
        }

        row.findViewById<ImageView>(R.id.imageView_switch_rtss).setOnClickListener {

            val currentStatus = row.findViewById<ImageView>(R.id.imageView_switch_rtss).tag.toString() == "1"

            if (currentStatus) {
                presenter.onSendCommand(
                    disableActionSMS,
                    disableActionOC,
                    canBeSendViaOnlineCommand,
                    row.findViewById<ImageView>(R.id.imageView_switch_rtss),
                    enableActionSMS
                )
            } else {

                val dialog = Dialog(activity)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.dialog_tracer_settings_row_double_seek_bar)
                dialog.window!!.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

                dialog.findViewById<LinearLayout>(R.id.linearLayout_left)
                    .setOnClickListener { dialog.cancel() }
                dialog.findViewById<LinearLayout>(R.id.linearLayout_right)
                    .setOnClickListener { dialog.cancel() }
                dialog.findViewById<VazirTextView>(R.id.textView_cancel)
                    .setOnClickListener { dialog.cancel() }

                dialog.findViewById<VazirMediumTextView>(R.id.textView_title).text = title
                dialog.findViewById<VazirTextView>(R.id.textView_subtitle1).text = subTitle1
                dialog.findViewById<VazirTextView>(R.id.textView_subtitle2).text = subTitle2

                val seekLength1 = maxSeek1 - minSeek1
                dialog.findViewById<FluidSlider>(R.id.fluidSlider1).apply {
                    positionListener = { pos ->
                        bubbleText = (minSeek1 + (pos * seekLength1).toInt()).toString()
                        dialog.findViewById<VazirTextView>(R.id.textView_valueAndUnit1).text =
                            (minSeek1 + (pos * seekLength1).toInt()).toString() + " " + unit1
                    }
                    position = 0F
                    startText = minSeek1.toString()
                    endText = maxSeek1.toString()
                }
                dialog.findViewById<VazirTextView>(R.id.textView_valueAndUnit1).text =
                    minSeek1.toString() + " " + unit1


                val seekLength2 = maxSeek2 - minSeek2
                dialog.findViewById<FluidSlider>(R.id.fluidSlider2).apply {
                    positionListener = { pos ->
                        bubbleText = (minSeek2 + (pos * seekLength2).toInt()).toString()
                        if (m500300PlusAccMode) {
                            dialog.findViewById<VazirTextView>(R.id.textView_valueAndUnit2).text =
                                when (minSeek2 + (pos * seekLength2).toInt()) {
                                    0 -> {
                                        "اعلام خاموش و روشن"
                                    }
                                    1 -> {
                                        "اعلام خاموش"
                                    }
                                    2 -> {
                                        "اعلام روشن"
                                    }
                                    else -> {
                                        ""
                                    }
                                }
                        } else {
                            dialog.findViewById<VazirTextView>(R.id.textView_valueAndUnit2).text =
                                (minSeek2 + (pos * seekLength2).toInt()).toString() + " " + unit2
                        }
                    }
                    position = 0F
                    startText = minSeek2.toString()
                    endText = maxSeek2.toString()
                }
                dialog.findViewById<VazirTextView>(R.id.textView_valueAndUnit2).text = if (m500300PlusAccMode) { "اعلام خاموش و روشن" } else { minSeek2.toString() + " " + unit2 }

                if (receiveMethods != null) {
                    if (dialog.findViewById<LinearLayout>(R.id.linearLayout_receive_method).visibility != View.VISIBLE) {
                        dialog.findViewById<LinearLayout>(R.id.linearLayout_receive_method).visibility =
                            View.VISIBLE
                    }

                    val items = ArrayList<String>()
                    if (receiveMethods.contains(0)) {
                        items.add("آنلاین")
                    }
                    if (receiveMethods.contains(1)) {
                        items.add("آنلاین و پیامک")
                    }
                    if (receiveMethods.contains(2)) {
                        items.add("آنلاین و پیامک و تماس")
                    }

                    val adapter = ArrayAdapter(activity.applicationContext, R.layout.spinner_row_item, items)
                    adapter.setDropDownViewResource(R.layout.spinner_row_dropdown)
                    dialog.findViewById<Spinner>(R.id.spinner_receive_method).adapter = adapter

                    dialog.findViewById<VazirTextView>(R.id.textView_submit).setOnClickListener {
                        val againIntervalForSms =
                            (minSeek1 + (seekLength1 * dialog.findViewById<FluidSlider>(
                                R.id.fluidSlider1
                            ).position)).toInt().toString()
                        val againIntervalForAcc =
                            (minSeek2 + (seekLength2 * dialog.findViewById<FluidSlider>(
                                R.id.fluidSlider2
                            ).position)).toInt().toString()
                        val receiveMethod = dialog.findViewById<Spinner>(R.id.spinner_receive_method).selectedItemPosition.toString()
                        var commandSuffix = enableActionSMS.replaceFirst("\$", againIntervalForSms)
                        var commandSuffixOC = enableActionOC?.replaceFirst("\$", againIntervalForSms)
                        commandSuffix = commandSuffix.replaceFirst("\$\$", againIntervalForAcc)
                        commandSuffixOC = commandSuffixOC?.replaceFirst("\$\$", againIntervalForAcc)
                        commandSuffix = commandSuffix.replace("RM", receiveMethod)
                        commandSuffixOC = commandSuffixOC?.replace("RM", receiveMethod)
                        presenter.onSendCommand(
                            commandSuffix,
                            commandSuffixOC,
                            canBeSendViaOnlineCommand,
                            row.findViewById<ImageView>(R.id.imageView_switch_rtss),
                            enableActionSMS
                        )
                        dialog.dismiss()
                    }

                } else {
                    if (dialog.findViewById<LinearLayout>(R.id.linearLayout_receive_method).visibility == View.VISIBLE) {
                        dialog.findViewById<LinearLayout>(R.id.linearLayout_receive_method).visibility =
                            View.GONE
                    }
                    dialog.findViewById<VazirTextView>(R.id.textView_submit).setOnClickListener {
                        val againIntervalForSms =
                            (minSeek1 + (seekLength1 * dialog.findViewById<FluidSlider>(
                                R.id.fluidSlider1
                            ).position)).toInt().toString()
                        val againIntervalForAcc =
                            (minSeek2 + (seekLength2 * dialog.findViewById<FluidSlider>(
                                R.id.fluidSlider2
                            ).position)).toInt().toString()
                        var commandSuffix = enableActionSMS.replaceFirst("\$", againIntervalForSms)
                        var commandSuffixOC = enableActionOC?.replaceFirst("\$", againIntervalForSms)
                        commandSuffix = commandSuffix.replaceFirst("\$\$", againIntervalForAcc)
                        commandSuffixOC = commandSuffixOC?.replaceFirst("\$\$", againIntervalForAcc)
                        presenter.onSendCommand(
                            commandSuffix,
                            commandSuffixOC,
                            canBeSendViaOnlineCommand,
                            row.findViewById<ImageView>(R.id.imageView_switch_rtss),
                            enableActionSMS
                        )
                        dialog.dismiss()
                    }
                }

                dialog.show()

            }

        }

        findViewById<LinearLayout>(R.id.linearLayout_tracerSettingsRoot).addView(row)

    }

    fun createTracerSettingsButtonRow(
        title: String,
        actionSMS: String,
        actionOC: String?,
        canBeSendViaOnlineCommand: Boolean
    ) {
        val row = LinearLayout.inflate(context, R.layout.row_tracer_settings_button, null)
        row.findViewById<VazirTextView>(R.id.textView_title_rtsb).text = title
        row.findViewById<VazirTextView>(R.id.textView_setAndSend_rtsb).setOnClickListener {
            presenter.onSendCommand(actionSMS, actionOC, canBeSendViaOnlineCommand, null, null)
        }
        findViewById<LinearLayout>(R.id.linearLayout_tracerSettingsRoot).addView(row)
    }

    fun createTracerSettingsButtonRow(
        title: String,
        subTitle: String,
        defaultValue: String,
        minValidInputTextLength: Int,
        actionSMS: String,
        actionOC: String?,
        canBeSendViaOnlineCommand: Boolean
    ) {
        val row = LinearLayout.inflate(context, R.layout.row_tracer_settings_button, null)
        row.findViewById<VazirTextView>(R.id.textView_title_rtsb).text = title
        row.findViewById<VazirTextView>(R.id.textView_setAndSend_rtsb).setOnClickListener {

            val dialog = Dialog(activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_tracer_settings_row_edit_text)
            dialog.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

            dialog.findViewById<LinearLayout>(R.id.linearLayout_left_tsret)
                .setOnClickListener { dialog.cancel() }
            dialog.findViewById<LinearLayout>(R.id.linearLayout_right_tsret)
                .setOnClickListener { dialog.cancel() }
            dialog.findViewById<VazirTextView>(R.id.textView_cancel_tsret)
                .setOnClickListener { dialog.cancel() }

            dialog.findViewById<VazirMediumTextView>(R.id.textView_title_tsret).text =
                title
            dialog.findViewById<VazirTextView>(R.id.textView_subtitle_tsret).text =
                subTitle
            if (defaultValue == "09") {
                dialog.findViewById<VazirEditText>(R.id.editText_tsret).hint = defaultValue
            } else {
                dialog.findViewById<VazirEditText>(R.id.editText_tsret).setText(defaultValue)
            }

            dialog.findViewById<VazirTextView>(R.id.textView_submit_tsret).setOnClickListener {
                if (dialog.findViewById<VazirEditText>(R.id.editText_tsret).text.toString().length >= minValidInputTextLength) {
                    presenter.onSendCommand(actionSMS.replace("\$", dialog.findViewById<VazirEditText>(R.id.editText_tsret).text.toString()), actionOC?.replace("\$", dialog.findViewById<VazirEditText>(R.id.editText_tsret).text.toString()), canBeSendViaOnlineCommand, null, null)
                    dialog.dismiss()
                } else {
                    showToastMessage(R.string.incomplete_inputs)
                }
            }

            dialog.show()

        }
        findViewById<LinearLayout>(R.id.linearLayout_tracerSettingsRoot).addView(row)
    }

    fun createTracerSettingsButtonRow(
        title: String,
        subTitle1: String,
        subTitle2: String,
        minSeek1: Int,
        maxSeek1: Int,
        minSeek2: Int,
        maxSeek2: Int,
        unit1: String,
        unit2: String,
        actionSMS: String,
        actionOC: String?,
        canBeSendViaOnlineCommand: Boolean
    ) {
        val row = LinearLayout.inflate(context, R.layout.row_tracer_settings_button, null)
        row.findViewById<VazirTextView>(R.id.textView_title_rtsb).text = title
        row.findViewById<VazirTextView>(R.id.textView_setAndSend_rtsb).setOnClickListener {

            val dialog = Dialog(activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_tracer_settings_row_double_seek_bar_without_receive_method)
            dialog.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

            dialog.findViewById<LinearLayout>(R.id.linearLayout_left)
                .setOnClickListener { dialog.cancel() }
            dialog.findViewById<LinearLayout>(R.id.linearLayout_right)
                .setOnClickListener { dialog.cancel() }
            dialog.findViewById<VazirTextView>(R.id.textView_cancel)
                .setOnClickListener { dialog.cancel() }

            dialog.findViewById<VazirMediumTextView>(R.id.textView_title).text = title
            dialog.findViewById<VazirTextView>(R.id.textView_subtitle1).text = subTitle1
            dialog.findViewById<VazirTextView>(R.id.textView_subtitle2).text = subTitle2

            val seekLength1 = maxSeek1 - minSeek1
            dialog.findViewById<FluidSlider>(R.id.fluidSlider1).apply {
                positionListener = { pos ->
                    bubbleText = (minSeek1 + (pos * seekLength1).toInt()).toString()
                    dialog.findViewById<VazirTextView>(R.id.textView_valueAndUnit1).text =
                        (minSeek1 + (pos * seekLength1).toInt()).toString() + " " + unit1
                }
                position = 0F
                startText = minSeek1.toString()
                endText = maxSeek1.toString()
            }
            dialog.findViewById<VazirTextView>(R.id.textView_valueAndUnit1).text =
                minSeek1.toString() + " " + unit1

            val seekLength2 = maxSeek2 - minSeek2
            dialog.findViewById<FluidSlider>(R.id.fluidSlider2).apply {
                positionListener = { pos ->
                    bubbleText = (minSeek2 + (pos * seekLength2).toInt()).toString()
                    dialog.findViewById<VazirTextView>(R.id.textView_valueAndUnit2).text =
                        (minSeek2 + (pos * seekLength2).toInt()).toString() + " " + unit2
                }
                position = 0F
                startText = minSeek2.toString()
                endText = maxSeek2.toString()
            }
            dialog.findViewById<VazirTextView>(R.id.textView_valueAndUnit2).text =
                minSeek2.toString() + " " + unit2

            dialog.findViewById<VazirTextView>(R.id.textView_submit).setOnClickListener {
                val againIntervalForSms =
                    (minSeek1 + (seekLength1 * dialog.findViewById<FluidSlider>(
                        R.id.fluidSlider1
                    ).position)).toInt().toString()
                val againIntervalForAcc =
                    (minSeek2 + (seekLength2 * dialog.findViewById<FluidSlider>(
                        R.id.fluidSlider2
                    ).position)).toInt().toString()
                var commandSuffix = actionSMS.replaceFirst("\$", againIntervalForSms)
                var commandSuffixOC = actionOC?.replaceFirst("\$", againIntervalForSms)
                commandSuffix = commandSuffix.replaceFirst("\$\$", againIntervalForAcc)
                commandSuffixOC = commandSuffixOC?.replaceFirst("\$\$", againIntervalForAcc)
                presenter.onSendCommand(
                    commandSuffix,
                    commandSuffixOC,
                    canBeSendViaOnlineCommand
                )
                dialog.dismiss()
            }

            dialog.show()

        }
        findViewById<LinearLayout>(R.id.linearLayout_tracerSettingsRoot).addView(row)

    }

    fun createTracerSettingsAdminRow(
        which: String,
        title: String,
        subTitle: String,
        defaultValue: String,
        minValidInputTextLength: Int,
        actionSMS: String,
        actionOC: String?,
        canBeSendViaOnlineCommand: Boolean,
        with98Prefix: Boolean = false,
        saveCommandSuffix: String = "Admin"
    ) {
        val row = LinearLayout.inflate(context, R.layout.row_tracer_settings_button, null)
        row.findViewById<VazirTextView>(R.id.textView_title_rtsb).text = title
        row.findViewById<VazirTextView>(R.id.textView_setAndSend_rtsb).setOnClickListener {

            presenter.onShowSetAdmin(which, title, subTitle, defaultValue, minValidInputTextLength, actionSMS, actionOC, canBeSendViaOnlineCommand, with98Prefix, saveCommandSuffix)

        }
        findViewById<LinearLayout>(R.id.linearLayout_tracerSettingsRoot).addView(row)
    }

    fun createTracerSettingsButtonRow(
        title: String,
        subTitle: String,
        minSeek: Int,
        maxSeek: Int,
        unit: String,
        actionSMS: String,
        actionOC: String?,
        canBeSendViaOnlineCommand: Boolean
    ) {
        val row = LinearLayout.inflate(context, R.layout.row_tracer_settings_button, null)
        row.findViewById<VazirTextView>(R.id.textView_title_rtsb).text = title
        row.findViewById<VazirTextView>(R.id.textView_setAndSend_rtsb).setOnClickListener {

            val dialog = Dialog(activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_tracer_settings_row_seek_bar)
            dialog.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

            dialog.findViewById<LinearLayout>(R.id.linearLayout_left)
                .setOnClickListener { dialog.cancel() }
            dialog.findViewById<LinearLayout>(R.id.linearLayout_right)
                .setOnClickListener { dialog.cancel() }
            dialog.findViewById<VazirTextView>(R.id.textView_cancel)
                .setOnClickListener { dialog.cancel() }

            dialog.findViewById<LinearLayout>(R.id.linearLayout_receive_method).visibility = View.GONE

            dialog.findViewById<VazirMediumTextView>(R.id.textView_title).text = title
            dialog.findViewById<VazirTextView>(R.id.textView_subtitle).text = subTitle

            val seekLength = maxSeek - minSeek
            dialog.findViewById<FluidSlider>(R.id.fluidSlider).apply {
                positionListener = { pos ->
                    bubbleText = (minSeek + (pos * seekLength).toInt()).toString()
                    dialog.findViewById<VazirTextView>(R.id.textView_valueAndUnit).text =
                        (minSeek + (pos * seekLength).toInt()).toString() + " " + unit
                }
                position = 0F
                startText = minSeek.toString()
                endText = maxSeek.toString()
            }
            dialog.findViewById<VazirTextView>(R.id.textView_valueAndUnit).text =
                minSeek.toString() + " " + unit

            dialog.findViewById<VazirTextView>(R.id.textView_submit).setOnClickListener {
                val againInterval =
                    (minSeek + (seekLength * dialog.findViewById<FluidSlider>(R.id.fluidSlider).position)).toInt().toString()
                presenter.onSendCommand(
                    actionSMS.replace("\$", againInterval),
                    actionOC?.replace("\$", againInterval),
                    canBeSendViaOnlineCommand,
                    null,
                    null
                )
                dialog.dismiss()
            }

            dialog.show()

        }
        findViewById<LinearLayout>(R.id.linearLayout_tracerSettingsRoot).addView(row)
    }

    fun showSetAdminDialog(
        firstAdminPhoneNumber: String,
        secondAdminPhoneNumber: String,
        title: String,
        subTitle: String,
        defaultValue: String,
        minValidInputTextLength: Int,
        actionSMS: String,
        actionOC: String?,
        canBeSendViaOnlineCommand: Boolean,
        with98Prefix: Boolean,
        saveCommandSuffix: String) {

        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_tracer_settings_row_edit_text)
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        dialog.findViewById<LinearLayout>(R.id.linearLayout_left_tsret)
            .setOnClickListener { dialog.cancel() }
        dialog.findViewById<LinearLayout>(R.id.linearLayout_right_tsret)
            .setOnClickListener { dialog.cancel() }
        dialog.findViewById<VazirTextView>(R.id.textView_cancel_tsret)
            .setOnClickListener { dialog.cancel() }

        dialog.findViewById<VazirMediumTextView>(R.id.textView_title_tsret).text =
            title
        dialog.findViewById<VazirTextView>(R.id.textView_subtitle_tsret).text =
            subTitle
        dialog.findViewById<VazirEditText>(R.id.editText_tsret).hint = defaultValue

        dialog.findViewById<VazirTextView>(R.id.textView_submit_tsret).setOnClickListener {

            val phoneNumber = dialog.findViewById<VazirEditText>(R.id.editText_tsret).text.toString()

            if (phoneNumber.length >= minValidInputTextLength) {

                val pNumber = if (with98Prefix) {
                    "98" + phoneNumber.drop(1)
                } else { phoneNumber }

                if (firstAdminPhoneNumber.isNotEmpty()) {
                    if (secondAdminPhoneNumber.isNotEmpty()) {
                        val finalCommand = actionSMS.replace("num1", firstAdminPhoneNumber).replace("num2", secondAdminPhoneNumber).replace("num3", pNumber)
                        val finalCommandOC = actionOC?.replace("num1", firstAdminPhoneNumber)?.replace("num2", secondAdminPhoneNumber)?.replace("num3", pNumber)
                        presenter.onSendCommand(
                            finalCommand,
                            finalCommandOC,
                            canBeSendViaOnlineCommand,
                            null,
                            null
                        )
                        presenter.onSaveAdmin("third", saveCommandSuffix, pNumber)

                    } else {
                        val finalCommand = actionSMS.replace("num1", firstAdminPhoneNumber).replace("num2", pNumber)
                        val finalCommandOC = actionOC?.replace("num1", firstAdminPhoneNumber)?.replace("num2", pNumber)
                        presenter.onSendCommand(
                            finalCommand,
                            finalCommandOC,
                            canBeSendViaOnlineCommand,
                            null,
                            null
                        )
                        presenter.onSaveAdmin("second", saveCommandSuffix, pNumber)
                    }
                } else {
                    val finalCommand = actionSMS.replace("num1", pNumber)
                    val finalCommandOC = actionOC?.replace("num1", pNumber)
                    presenter.onSendCommand(
                        finalCommand,
                        finalCommandOC,
                        canBeSendViaOnlineCommand,
                        null,
                        null
                    )
                    presenter.onSaveAdmin("first", saveCommandSuffix, pNumber)
                }

                dialog.dismiss()
            } else {
                showToastMessage(R.string.incomplete_inputs)
            }

        }

        dialog.show()
    }

    fun toggleSwitch(imageViewSwitch: ImageView?) {
        if (imageViewSwitch == null) return

        if (imageViewSwitch.tag.toString() == "1") {
            imageViewSwitch.setImageResource(R.drawable.icon_toggle_off)
            imageViewSwitch.tag = "0"
        } else {
            imageViewSwitch.setImageResource(R.drawable.icon_toggle_on)
            imageViewSwitch.tag = "1"
        }

    }

    fun showOnlineCommandResponse(message: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_online_command_response)
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.findViewById<VazirLightTextView>(R.id.textView_message_ocr).text = message

        dialog.findViewById<LinearLayout>(R.id.linearLayout_left_ocr)
            .setOnClickListener { dialog.cancel() }
        dialog.findViewById<LinearLayout>(R.id.linearLayout_right_ocr)
            .setOnClickListener { dialog.cancel() }

        dialog.findViewById<VazirTextView>(R.id.textView_submit_ocr).setOnClickListener {
            dialog.cancel()
        }

        dialog.show()
        setClipboard(message)
        showToastMessage(R.string.copy_onilne_command_response)
    }

    private fun changeTracerSettingModeView() {
        if (tracerSettingMode == ClickedItemType.TRACER_SETTING) {
            findViewById<VazirTextView>(R.id.textView_alarmSetting).setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.colorAccent
                )
            )
            findViewById<VazirTextView>(R.id.textView_alarmSetting).setBackgroundResource(R.drawable.background_light_blue_curved)
            findViewById<VazirTextView>(R.id.textView_tracerSetting).setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.white
                )
            )
            findViewById<VazirTextView>(R.id.textView_tracerSetting).setBackgroundResource(R.drawable.background_color_accent_curved)
        } else if (tracerSettingMode == ClickedItemType.ALARM_SETTING) {
            findViewById<VazirTextView>(R.id.textView_tracerSetting).setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.colorAccent
                )
            )
            findViewById<VazirTextView>(R.id.textView_tracerSetting).setBackgroundResource(R.drawable.background_light_blue_curved)
            findViewById<VazirTextView>(R.id.textView_alarmSetting).setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.white
                )
            )
            findViewById<VazirTextView>(R.id.textView_alarmSetting).setBackgroundResource(R.drawable.background_color_accent_curved)
        }
    }

    fun removeTracerSettingsRootChildren() {
        if (findViewById<LinearLayout>(R.id.linearLayout_tracerSettingsRoot).childCount > 0) {
            findViewById<LinearLayout>(R.id.linearLayout_tracerSettingsRoot).removeAllViews()
        }
    }

    private fun setClipboard(text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("GoTracker", text)
        clipboard.setPrimaryClip(clip)
    }

}
