/*
 * Builds the command lists for the tracer type the model reports, and sends whatever command the
 * user picks, either as an online command whose status is polled on the server or as an SMS.
 * onAlarmSettingClicked and onTracerSettingClicked clear the settings root and add switch, button
 * and admin rows chosen by model.getTracerType(); every switch row reads its saved on/off state
 * from the model. A tap comes back through one of the onSendCommand overloads, which picks the
 * route from the stored send method. The online route then continues in
 * onSendOnlineCommandResponse and onCheckOnlineCommandResponse, which share the token, the
 * timestamp, the Handler and the destroyed flag. onCreate must run before anything else so that
 * view and model hold this presenter, and onDestroy cancels any check still queued.
 */
package ir.talrolor.gotracker.Activity.Tracers.Setting

import android.os.Handler
import android.widget.ImageView
import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.DataModel.CheckOnlineCommandResponse
import ir.talrolor.gotracker.DataModel.SendOnlineCommandResponse
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import ir.talrolor.gotracker.Unit.StringServices
import okhttp3.ResponseBody

/**
 * Implements both listener interfaces, so one instance takes taps from the view and answers from
 * the model. The view and the model are linked to it only in onCreate, and the polling state below
 * is kept per instance.
 */
class TracerSettingsPresenter(
    private val view: TracerSettingsView,
    private val model: TracerSettingsModel
) : TracerSettingsView.OnViewActionListener,
    TracerSettingsModel.OnDataFromServerListener {

    /**
     * Token from the latest accepted online command. It starts empty and stays empty until a send
     * succeeds. A scheduled check reads this field when it runs, not when it is posted, so every
     * queued check polls whichever token was stored last.
     */
    private var lastSendOnlineCommandToken = ""
    /**
     * Wall-clock time in ms, taken just after the first status check for a command is started.
     * onCheckOnlineCommandResponse measures its 40000 ms window from it. It is zero until the
     * first check runs.
     */
    private var sendOnlineCommandTimeOut = 0L
    /** Runs the scheduled status checks, so that leaving the screen can drop them. */
    private val handler = Handler()
    /** Set when the screen is destroyed: an answer still on its way then schedules nothing more. */
    private var destroyed = false

    /**
     * Entry point for the screen. It wires both sides to this presenter and then builds the alarm
     * list, so the alarm list is the one shown first. The Handler field already exists by then: it
     * is created with the instance, on the Looper of the thread that constructs it.
     */
    fun onCreate() {
        view.setPresenter(this)
        model.setPresenter(this)
        // Called last, once both links exist. Moving it above the two setPresenter calls would add
        // rows while the view and the model still lack a receiver for their callbacks.
        onAlarmSettingClicked()
    }

    /**
     * Must be called when the screen goes away. It sets the flag before it clears the queue, so an
     * answer already on its way returns early in either response handler instead of posting a new
     * check.
     */
    fun onDestroy() {
        destroyed = true
        // Passing null removes every pending callback and message on this Handler. A check queued
        // 2000 ms ahead therefore never runs after the screen is gone.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Rebuilds the alarm list for the current tracer type. A type that no branch matches leaves
     * the root cleared and empty. Inside a branch, rows are added in the order written, and
     * several branches test the type again to drop single rows or vary them.
     */
    override fun onAlarmSettingClicked() {
        // Clearing first makes a tab switch replace the list rather than add to it.
        // onTracerSettingClicked starts the same way.
        view.removeTracerSettingsRootChildren()
        // The type is compared as an exact string. 'm500' and 'm500-plus' are separate cases, and
        // so are 'm100' and 'm100n'.
        when (model.getTracerType()) {
            "plus" -> {
                // Seven-argument switch form: a label, two command texts, two nulls where later
                // branches put online texts, false, and the saved state. The first command text is
                // also the key passed to getCommandStatusFromSharedPreferences, so editing that
                // text changes which stored value the row shows.
                view.createTracerSettingsSwitchRow(
                    "هشدار روشن و خاموش کردن خودرو",
                    "#acc#on#",
                    "#acc#off#",
                    null,
                    null,
                    false,
                    model.getCommandStatusFromSharedPreferences("#acc#on#")
                )
                // This switch form adds a second label, the numbers 50 and 255 and a unit label
                // ahead of the commands. The '\$' is escaped, so Kotlin keeps a literal dollar
                // sign, and the status key is the same escaped text, so the two strings stay
                // equal.
                view.createTracerSettingsSwitchRow(
                    "هشدار سرعت غیرمجاز",
                    "میزان حساسیت",
                    50,
                    255,
                    "کیلومتر بر ساعت",
                    "#speed#123456#\$#",
                    "#nospeed#123456#",
                    null,
                    null,
                    false,
                    model.getCommandStatusFromSharedPreferences("#speed#123456#\$#")
                )
                // Same seven-argument shape as the first row. Its status key is
                // '#stopoil#123456#', the first of its two texts.
                view.createTracerSettingsSwitchRow(
                    "خاموش کردن خودرو",
                    "#stopoil#123456#",
                    "#supplyoil#123456#",
                    null,
                    null,
                    false,
                    model.getCommandStatusFromSharedPreferences("#stopoil#123456#")
                )
            }

            "co303" -> {
                // co303 rows use plain-text commands with no '#' framing. Each status key is the
                // row's first command text, including any space, for example 'EXTPOWER123456 ON'.
                view.createTracerSettingsSwitchRow(
                    "فعال سازی دزدگیر",
                    "SILENT123456",
                    "DISARM123456",
                    null,
                    null,
                    false,
                    model.getCommandStatusFromSharedPreferences("SILENT123456")
                )
                view.createTracerSettingsSwitchRow(
                    "هشدار قطع برق",
                    "EXTPOWER123456 ON",
                    "EXTPOWER123456 OFF",
                    null,
                    null,
                    false,
                    model.getCommandStatusFromSharedPreferences("EXTPOWER123456 ON")
                )
                view.createTracerSettingsSwitchRow(
                    "هشدار ضعف باتری",
                    "LOWBATTRY123456 ON",
                    "LOWBATTRY123456 OFF",
                    null,
                    null,
                    false,
                    model.getCommandStatusFromSharedPreferences("LOWBATTRY123456 ON")
                )
                // 'SPEED123456 $' needs no escape. A '$' that is not followed by an identifier or
                // '{' is literal in Kotlin, so this string equals the escaped form, and riva101's
                // speed row builds the same key string.
                view.createTracerSettingsSwitchRow(
                    "هشدار سرعت غیرمجاز",
                    "میزان حساسیت",
                    50,
                    255,
                    "کیلومتر بر ساعت",
                    "SPEED123456 $",
                    "NOSPEED123456",
                    null,
                    null,
                    false,
                    model.getCommandStatusFromSharedPreferences("SPEED123456 $")
                )
                // Unlike the other co303 rows, this one passes non-null online texts 'J' and 'K'
                // and the flag true. It is the only co303 row set up with online texts.
                view.createTracerSettingsSwitchRow(
                    "خاموش کردن خودرو",
                    "STOP123456",
                    "RESUME123456",
                    "J",
                    "K",
                    true,
                    model.getCommandStatusFromSharedPreferences("STOP123456")
                )

            }

            "riva101" -> {
                // riva101 gets three switches, keyed by 'MOVE123456', 'SPEED123456 $' and
                // 'STOPOIL123456'. All three pass null online texts and false.
                view.createTracerSettingsSwitchRow(
                    "هشدار جابجایی (جرثقیل)",
                    "MOVE123456",
                    "NOMOVE123456",
                    null,
                    null,
                    false,
                    model.getCommandStatusFromSharedPreferences("MOVE123456")
                )
                view.createTracerSettingsSwitchRow(
                    "هشدار سرعت غیرمجاز",
                    "میزان حساسیت",
                    50,
                    255,
                    "کیلومتر بر ساعت",
                    "SPEED123456 $",
                    "NOSPEED123456",
                    null,
                    null,
                    false,
                    model.getCommandStatusFromSharedPreferences("SPEED123456 $")
                )
                view.createTracerSettingsSwitchRow(
                    "خاموش کردن خودرو",
                    "STOPOIL123456",
                    "SUPPLYOIL123456",
                    null,
                    null,
                    false,
                    model.getCommandStatusFromSharedPreferences("STOPOIL123456")
                )
            }

            "basicnew", "tk80", "tk103" -> {
                // Three type names share this branch and get the same rows: five switches followed
                // by three buttons. The branch has no type test inside it.
                view.createTracerSettingsSwitchRow(
                    "هشدار قطع برق",
                    "Extrapower123456 1",
                    "Extrapower123456 0",
                    null,
                    null,
                    false,
                    model.getCommandStatusFromSharedPreferences("Extrapower123456 1")
                )
                view.createTracerSettingsSwitchRow(
                    "هشدار روشن و خاموش کردن خودرو",
                    "Acc123456 1",
                    "Acc123456 0",
                    null,
                    null,
                    false,
                    model.getCommandStatusFromSharedPreferences("Acc123456 1")
                )
                view.createTracerSettingsSwitchRow(
                    "هشدار سرعت غیرمجاز",
                    "میزان حساسیت",
                    50,
                    255,
                    "کیلومتر بر ساعت",
                    "Speed123456 $",
                    "Speed123456 0#",
                    null,
                    null,
                    false,
                    model.getCommandStatusFromSharedPreferences("Speed123456 $")
                )
                // Same two-number switch form as the speed row, here with 1 and 15 and an empty
                // unit label.
                view.createTracerSettingsSwitchRow(
                    "هشدار لرزه",
                    "میزان حساسیت",
                    1,
                    15,
                    "",
                    "Vibrate123456 $",
                    "Vibrate123456 0",
                    null,
                    null,
                    false,
                    model.getCommandStatusFromSharedPreferences("Vibrate123456 $")
                )
                view.createTracerSettingsSwitchRow(
                    "خاموش کردن خودرو",
                    "Dy123456",
                    "Ty123456",
                    null,
                    null,
                    false,
                    model.getCommandStatusFromSharedPreferences("Dy123456")
                )
                // Four-argument button form: a label, the SMS text, null for the online text, and
                // false. The three 'Kc123456' rows differ only in the trailing digit, 2, 1 or 0.
                view.createTracerSettingsButtonRow(
                    "دریافت هشدارها از طریق تماس",
                    "Kc123456 2",
                    null,
                    false
                )
                view.createTracerSettingsButtonRow(
                    "دریافت هشدارها از طریق پیامک",
                    "Kc123456 1",
                    null,
                    false
                )
                view.createTracerSettingsButtonRow("لغو دریافت هشدارها", "Kc123456 0", null, false)
            }

            "gp021n" -> {
                // From this branch on, switch rows pass each command text twice, once in the SMS
                // positions and once in the online positions, with the flag true. Most also pass
                // an int array that holds some or all of 0, 1 and 2.
                view.createTracerSettingsSwitchRow(
                    "هشدار روشن شدن",
                    "BOOTALM,ON,RM#",
                    "BOOTALM,OFF#",
                    "BOOTALM,ON,RM#",
                    "BOOTALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("BOOTALM,ON,RM#"),
                    intArrayOf(0, 1, 2)
                )
                // This row passes the array (0, 1), while its neighbours pass (0, 1, 2). The array
                // is the only argument that differs in shape between them.
                view.createTracerSettingsSwitchRow(
                    "هشدار ضعف باتری",
                    "BATALM,ON,RM#",
                    "BATALM,OFF#",
                    "BATALM,ON,RM#",
                    "BATALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("BATALM,ON,RM#"),
                    intArrayOf(0, 1)
                )
                // The two-number form combined with online texts: the numbers 100 and 1000 with a
                // unit label, both command texts duplicated, the flag true, and the array.
                view.createTracerSettingsSwitchRow(
                    "هشدار جابجایی (جرثقیل)",
                    "شعاع",
                    100,
                    1000,
                    "متر",
                    "MOVING,ON,\$,RM#",
                    "MOVING,OFF#",
                    "MOVING,ON,\$,RM#",
                    "MOVING,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("MOVING,ON,\$,RM#"),
                    intArrayOf(0, 1, 2)
                )
            }

            "gp027n" -> {
                // gp027n repeats gp021n's BOOTALM and BATALM rows with the same arrays. It leaves
                // out MOVING and adds REMALM and SENALM.
                view.createTracerSettingsSwitchRow(
                    "هشدار روشن شدن",
                    "BOOTALM,ON,RM#",
                    "BOOTALM,OFF#",
                    "BOOTALM,ON,RM#",
                    "BOOTALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("BOOTALM,ON,RM#"),
                    intArrayOf(0, 1, 2)
                )
                view.createTracerSettingsSwitchRow(
                    "هشدار ضعف باتری",
                    "BATALM,ON,RM#",
                    "BATALM,OFF#",
                    "BATALM,ON,RM#",
                    "BATALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("BATALM,ON,RM#"),
                    intArrayOf(0, 1)
                )
                view.createTracerSettingsSwitchRow(
                    "هشدار جدا شدن",
                    "REMALM,ON,RM#",
                    "REMALM,OFF#",
                    "REMALM,ON,RM#",
                    "REMALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("REMALM,ON,RM#"),
                    intArrayOf(0, 1, 2)
                )
                view.createTracerSettingsSwitchRow(
                    "هشدار لرزه",
                    "SENALM,ON,RM#",
                    "SENALM,OFF#",
                    "SENALM,ON,RM#",
                    "SENALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("SENALM,ON,RM#"),
                    intArrayOf(0, 1, 2)
                )
            }

            "gt800" -> {
                // gt800 gets eight switches and then six status buttons. Each status button sends
                // the bare alarm name followed by '#', for example 'POWERALM#', as both its SMS
                // text and its online text.
                view.createTracerSettingsSwitchRow(
                    "هشدار قطع برق",
                    "POWERALM,ON,RM#",
                    "POWERALM,OFF#",
                    "POWERALM,ON,RM#",
                    "POWERALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("POWERALM,ON,RM#"),
                    intArrayOf(0, 1, 2)
                )
                view.createTracerSettingsSwitchRow(
                    "هشدار ضعف باتری",
                    "BATALM,ON,RM#",
                    "BATALM,OFF#",
                    "BATALM,ON,RM#",
                    "BATALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("BATALM,ON,RM#"),
                    intArrayOf(0, 1, 2)
                )
                view.createTracerSettingsSwitchRow(
                    "هشدار باز شدن درب خودرو",
                    "DOORALM,ON,RM#",
                    "DOORALM,OFF#",
                    "DOORALM,ON,RM#",
                    "DOORALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("DOORALM,ON,RM#"),
                    intArrayOf(0, 1, 2)
                )
                view.createTracerSettingsSwitchRow(
                    "هشدار روشن و خاموش کردن خودرو",
                    "ACCALM,ON,RM#",
                    "ACCALM,OFF#",
                    "ACCALM,ON,RM#",
                    "ACCALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("ACCALM,ON,RM#"),
                    intArrayOf(0, 1)
                )
                // gt800's MOVING numbers are 600 and 1000. gp021n, gm031l and the wg010e group
                // pass 100 and m500-plus passes 500, yet the status key 'MOVING,ON,\$,RM#' is the
                // same string in all of them.
                view.createTracerSettingsSwitchRow(
                    "هشدار جابجایی (جرثقیل)",
                    "شعاع",
                    600,
                    1000,
                    "متر",
                    "MOVING,ON,\$,RM#",
                    "MOVING,OFF#",
                    "MOVING,ON,\$,RM#",
                    "MOVING,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("MOVING,ON,\$,RM#"),
                    intArrayOf(0, 1)
                )
                // This speed text carries a fixed 20 before the '$'. The gm031l and wg010e groups
                // put 5 in that place, so their status keys differ from this one.
                view.createTracerSettingsSwitchRow(
                    "هشدار سرعت غیرمجاز",
                    "میزان حساسیت",
                    50,
                    255,
                    "کیلومتر بر ساعت",
                    "SPEED,ON,20,\$,RM#",
                    "SPEED,OFF#",
                    "SPEED,ON,20,\$,RM#",
                    "SPEED,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("SPEED,ON,20,\$,RM#"),
                    intArrayOf(0, 1)
                )
                // Seven arguments, like the 'plus' rows, but with the online texts filled in, the
                // flag true and no array. Every 'RELAY,1#' switch row is built this way.
                view.createTracerSettingsSwitchRow(
                    "خاموش کردن خودرو",
                    "RELAY,1#",
                    "RELAY,0#",
                    "RELAY,1#",
                    "RELAY,0#",
                    true,
                    model.getCommandStatusFromSharedPreferences("RELAY,1#")
                )
                view.createTracerSettingsSwitchRow(
                    "هشدار لرزش",
                    "SENALM,ON,RM#",
                    "SENALM,OFF#",
                    "SENALM,ON,RM#",
                    "SENALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("SENALM,ON,RM#"),
                    intArrayOf(0, 1, 2)
                )
                // Four-argument button form with the same text as SMS and online command, and the
                // flag true. These status buttons carry no saved state.
                view.createTracerSettingsButtonRow(
                    "وضعیت هشدار قطع برق دستگاه",
                    "POWERALM#",
                    "POWERALM#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "وضعیت هشدار روشن و خاموش کردن خودرو",
                    "ACCALM#",
                    "ACCALM#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "وضعیت هشدار باز شدن درب خودرو",
                    "DOORALM#",
                    "DOORALM#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "وضعیت هشدار هشدار جابجایی (جرثقیل)",
                    "MOVING#",
                    "MOVING#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "وضعیت هشدار لرزش",
                    "SENALM#",
                    "SENALM#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "وضعیت روشن کردن خودرو (پس از سوئیچ مخفی)",
                    "RELAY#",
                    "RELAY#",
                    true
                )
            }

            "gm031l", "ob22" -> {
                // Two types share this branch, and the only type test inside it is the SENALM row
                // below. The POWERALM text here carries ',5,300' after RM, so its status key
                // differs from gt800's 'POWERALM,ON,RM#'.
                view.createTracerSettingsSwitchRow(
                    "هشدار قطع برق",
                    "POWERALM,ON,RM,5,300#",
                    "POWERALM,OFF#",
                    "POWERALM,ON,RM,5,300#",
                    "POWERALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("POWERALM,ON,RM,5,300#"),
                    intArrayOf(0, 1, 2)
                )
                view.createTracerSettingsSwitchRow(
                    "هشدار ضعف باتری",
                    "BATALM,ON,RM#",
                    "BATALM,OFF#",
                    "BATALM,ON,RM#",
                    "BATALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("BATALM,ON,RM#"),
                    intArrayOf(0, 1)
                )
                view.createTracerSettingsSwitchRow(
                    "هشدار روشن و خاموش کردن موتور",
                    "ACCALM,ON,RM,10#",
                    "ACCALM,OFF#",
                    "ACCALM,ON,RM,10#",
                    "ACCALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("ACCALM,ON,RM,10#"),
                    intArrayOf(0, 1)
                )
                // Written with an unescaped '$'. Kotlin reads it literally, so the key equals the
                // 'MOVING,ON,\$,RM#' built in the other branches.
                view.createTracerSettingsSwitchRow(
                    "هشدار جابجایی (جرثقیل)",
                    "شعاع",
                    100,
                    1000,
                    "متر",
                    "MOVING,ON,$,RM#",
                    "MOVING,OFF#",
                    "MOVING,ON,$,RM#",
                    "MOVING,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("MOVING,ON,$,RM#"),
                    intArrayOf(0, 1, 2)
                )
                view.createTracerSettingsSwitchRow(
                    "هشدار سرعت غیرمجاز",
                    "میزان حساسیت",
                    50,
                    255,
                    "کیلومتر بر ساعت",
                    "SPEED,ON,5,\$,RM#",
                    "SPEED,OFF#",
                    "SPEED,ON,5,\$,RM#",
                    "SPEED,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("SPEED,ON,5,\$,RM#"),
                    intArrayOf(0, 1)
                )
                // Both arms build the same SENALM row and differ only in the array: ob22 gets (0,
                // 1) and gm031l gets (0, 1, 2).
                if (model.getTracerType() == "ob22")
                    view.createTracerSettingsSwitchRow(
                        "هشدار لرزه",
                        "SENALM,ON,RM#",
                        "SENALM,OFF#",
                        "SENALM,ON,RM#",
                        "SENALM,OFF#",
                        true,
                        model.getCommandStatusFromSharedPreferences("SENALM,ON,RM#"),
                        intArrayOf(0, 1)
                    )
                else
                    view.createTracerSettingsSwitchRow(
                        "هشدار لرزه",
                        "SENALM,ON,RM#",
                        "SENALM,OFF#",
                        "SENALM,ON,RM#",
                        "SENALM,OFF#",
                        true,
                        model.getCommandStatusFromSharedPreferences("SENALM,ON,RM#"),
                        intArrayOf(0, 1, 2)
                    )
            }

            "wg010e", "m100", "m500", "gt06f", "gt06n", "m100n" -> {
                // Six types share this branch, and the tests below drop or vary single rows per
                // type. Worked through: m100 ends with 5 rows (POWERALM, ACCALM, SPEED, SENALM,
                // RELAY), m500 with 6 (those plus DOORALM), gt06n with 8 (all but DOORALM), and
                // wg010e, gt06f and m100n with all 9. On this row only m100 gets the array (0, 1).
                view.createTracerSettingsSwitchRow(
                    "هشدار قطع برق",
                    "POWERALM,ON,RM,5,300#",
                    "POWERALM,OFF#",
                    "POWERALM,ON,RM,5,300#",
                    "POWERALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("POWERALM,ON,RM,5,300#"),
                    if (model.getTracerType() == "m100") intArrayOf(0, 1) else
                        intArrayOf(0, 1, 2)
                )
                // The tests are exact strings: 'm100n' is not 'm100', so m100n keeps this row and
                // the other rows excluded for m100.
                if (model.getTracerType() != "m100" && model.getTracerType() != "m500")
                    view.createTracerSettingsSwitchRow(
                        "هشدار ضعف باتری",
                        "BATALM,ON,RM#",
                        "BATALM,OFF#",
                        "BATALM,ON,RM#",
                        "BATALM,OFF#",
                        true,
                        model.getCommandStatusFromSharedPreferences("BATALM,ON,RM#"),
                        intArrayOf(0, 1)
                    )
                // Dropped for gt06n and m100. m500 keeps the row but gets the array (0, 1) in
                // place of (0, 1, 2).
                if (model.getTracerType() != "gt06n" && model.getTracerType() != "m100")
                    view.createTracerSettingsSwitchRow(
                        "هشدار باز شدن درب خودرو",
                        "DOORALM,ON,RM#",
                        "DOORALM,OFF#",
                        "DOORALM,ON,RM#",
                        "DOORALM,OFF#",
                        true,
                        model.getCommandStatusFromSharedPreferences("DOORALM,ON,RM#"),
                        if (model.getTracerType() == "m500") intArrayOf(0, 1) else
                            intArrayOf(0, 1, 2)
                    )
                // Present for all six types. Its text carries ',10' after RM, the same key as the
                // gm031l branch's ACCALM row.
                view.createTracerSettingsSwitchRow(
                    "هشدار روشن و خاموش کردن خودرو",
                    "ACCALM,ON,RM,10#",
                    "ACCALM,OFF#",
                    "ACCALM,ON,RM,10#",
                    "ACCALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("ACCALM,ON,RM,10#"),
                    intArrayOf(0, 1)
                )
                // Skipped for m100 and m500, the same exclusions as the BATALM row and the
                // SENSORSET row below.
                if (model.getTracerType() != "m100" && model.getTracerType() != "m500")
                    view.createTracerSettingsSwitchRow(
                        "هشدار جابجایی (جرثقیل)",
                        "شعاع",
                        100,
                        1000,
                        "متر",
                        "MOVING,ON,\$,RM#",
                        "MOVING,OFF#",
                        "MOVING,ON,\$,RM#",
                        "MOVING,OFF#",
                        true,
                        model.getCommandStatusFromSharedPreferences("MOVING,ON,\$,RM#"),
                        intArrayOf(0, 1, 2)
                    )
                view.createTracerSettingsSwitchRow(
                    "هشدار سرعت غیرمجاز",
                    "میزان حساسیت",
                    50,
                    255,
                    "کیلومتر بر ساعت",
                    "SPEED,ON,5,\$,RM#",
                    "SPEED,OFF#",
                    "SPEED,ON,5,\$,RM#",
                    "SPEED,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("SPEED,ON,5,\$,RM#"),
                    intArrayOf(0, 1)
                )
                if (model.getTracerType() != "m100" && model.getTracerType() != "m500")
                    // Both texts start 'SENSORSET,10,1,'. The first ends with '$' and RM and is
                    // also the status key; the second ends with fixed numbers. The numbers passed
                    // are 1 and 3, with an empty unit label.
                    view.createTracerSettingsSwitchRow(
                        "هشدار ضربه",
                        "میزان قدرت ضربه",
                        1,
                        3,
                        "",
                        "SENSORSET,10,1,\$,RM#",
                        "SENSORSET,10,1,5,1#",
                        "SENSORSET,10,1,\$,RM#",
                        "SENSORSET,10,1,5,1#",
                        true,
                        model.getCommandStatusFromSharedPreferences("SENSORSET,10,1,\$,RM#"),
                        intArrayOf(0, 1, 2)
                    )
                // Present for all six types. m100 alone gets the array (0, 1).
                view.createTracerSettingsSwitchRow(
                    "هشدار لرزه",
                    "SENALM,ON,RM#",
                    "SENALM,OFF#",
                    "SENALM,ON,RM#",
                    "SENALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("SENALM,ON,RM#"),
                    if (model.getTracerType() == "m100") intArrayOf(0, 1) else
                        intArrayOf(0, 1, 2)
                )
                // Same RELAY switch as gt800, with no array. It is built for every type in this
                // branch.
                view.createTracerSettingsSwitchRow(
                    "خاموش کردن خودرو",
                    "RELAY,1#",
                    "RELAY,0#",
                    "RELAY,1#",
                    "RELAY,0#",
                    true,
                    model.getCommandStatusFromSharedPreferences("RELAY,1#")
                )
            }

            "m500-plus", "m700", "m300-plus" -> {
                // m500-plus, m700 and m300-plus share these rows, and m700 differs only by the SOS
                // switch below. This POWERALM text has '$' where the gm031l and wg010e groups have
                // a fixed 5, which gives yet another status key.
                view.createTracerSettingsSwitchRow(
                    "هشدار قطع برق دستگاه",
                    "زمان تشخیص",
                    2,
                    60,
                    "ثانیه",
                    "POWERALM,ON,RM,\$,300#",
                    "POWERALM,OFF#",
                    "POWERALM,ON,RM,\$,300#",
                    "POWERALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("POWERALM,ON,RM,\$,300#"),
                    intArrayOf(0, 1, 2)
                )
                // Two-input switch form: two labels, four numbers (10, 13, 1, 300), two unit
                // labels, then the commands. The text holds both '$' and '$$'; each '$' is
                // escaped, so all of them stay literal, in the key as well.
                view.createTracerSettingsSwitchRow(
                    "هشدار ضعف باتری خودرو",
                    "افت ولتاژ تا",
                    "زمان تشخیص",
                    10, 13, 1,
                    300,
                    "ولت",
                    "ثانیه",
                    "EXBATALM,ON,RM,\$,160,\$\$#",
                    "EXBATALM,OFF#",
                    "EXBATALM,ON,RM,\$,160,\$\$#",
                    "EXBATALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("EXBATALM,ON,RM,\$,160,\$\$#"),
                    intArrayOf(0, 1, 2)
                )
                view.createTracerSettingsSwitchRow(
                    "هشدار باز شدن درب خودرو",
                    "DOORALM,ON,RM#",
                    "DOORALM,OFF#",
                    "DOORALM,ON,RM#",
                    "DOORALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("DOORALM,ON,RM#"),
                    if (model.getTracerType() == "m500") intArrayOf(0, 1) else
                        intArrayOf(0, 1, 2)
                )
                // Two-input form with 5, 600, 0 and 2 and an empty second unit label. After the
                // array it passes one more true, which no other alarm row passes.
                view.createTracerSettingsSwitchRow(
                    "هشدار روشن و خاموش کردن خودرو",
                    "زمان تشخیص",
                    "حالت",
                    5, 600, 0, 2,
                    "ثانیه",
                    "",
                    "ACCALM,ON,RM,\$,\$\$#",
                    "ACCALM,OFF#",
                    "ACCALM,ON,RM,\$,\$\$#",
                    "ACCALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("ACCALM,ON,RM,\$,\$\$#"),
                    intArrayOf(0, 1, 2),
                    true
                )
                // MOVING with 500 and 1000. The key string matches the MOVING key built in the
                // other branches.
                view.createTracerSettingsSwitchRow(
                    "هشدار جابجایی (جرثقیل)",
                    "شعاع",
                    500,
                    1000,
                    "متر",
                    "MOVING,ON,\$,RM#",
                    "MOVING,OFF#",
                    "MOVING,ON,\$,RM#",
                    "MOVING,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("MOVING,ON,\$,RM#"),
                    intArrayOf(0, 1, 2)
                )
                // Two-input speed row with 5, 600, 50 and 255 and two unit labels. Its status key
                // 'SPEED,ON,\$,\$\$,RM#' differs from every other speed key in this method.
                view.createTracerSettingsSwitchRow(
                    "هشدار سرعت غیرمجاز",
                    "زمان تشخیص",
                    "میزان سرعت",
                    5,
                    600,
                    50,
                    255,
                    "ثانیه",
                    "کیلومتر بر ساعت",
                    "SPEED,ON,\$,\$\$,RM#",
                    "SPEED,OFF#",
                    "SPEED,ON,\$,\$\$,RM#",
                    "SPEED,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("SPEED,ON,\$,\$\$,RM#"),
                    intArrayOf(0, 1, 2)
                )
                view.createTracerSettingsSwitchRow(
                    "هشدار لرزش",
                    "SENALM,ON,RM#",
                    "SENALM,OFF#",
                    "SENALM,ON,RM#",
                    "SENALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("SENALM,ON,RM#"),
                    intArrayOf(0, 1, 2)
                )
                // m700 has no SOS key alarm
                if (model.getTracerType() != "m700") {
                    // Keyed by 'SOSALM,ON,RM#'. m500-plus and m300-plus therefore show nine
                    // switches and m700 shows eight.
                    view.createTracerSettingsSwitchRow(
                        " هشدار کلید SOS(اضطراری)",
                        "SOSALM,ON,RM#",
                        "SOSALM,OFF#",
                        "SOSALM,ON,RM#",
                        "SOSALM,OFF#",
                        true,
                        model.getCommandStatusFromSharedPreferences("SOSALM,ON,RM#"),
                        intArrayOf(0, 1, 2)
                    )
                }
                // The RELAY switch again, with no array, followed by a one-off button for its
                // second text.
                view.createTracerSettingsSwitchRow(
                    "خاموش کردن خودرو",
                    "RELAY,1#",
                    "RELAY,0#",
                    "RELAY,1#",
                    "RELAY,0#",
                    true,
                    model.getCommandStatusFromSharedPreferences("RELAY,1#")
                )
                // Sends 'RELAY,0#', the same text as the second command of the switch above, as a
                // button, so it stores no switch state.
                view.createTracerSettingsButtonRow(
                    "روشن کردن خودرو (پس از سوئیچ مخفی)",
                    "RELAY,0#",
                    "RELAY,0#",
                    true
                )
                // Six status buttons follow, with the same texts and flags as gt800's.
                view.createTracerSettingsButtonRow(
                    "وضعیت هشدار قطع برق دستگاه",
                    "POWERALM#",
                    "POWERALM#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "وضعیت هشدار روشن و خاموش کردن خودرو",
                    "ACCALM#",
                    "ACCALM#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "وضعیت هشدار باز شدن درب خودرو",
                    "DOORALM#",
                    "DOORALM#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "وضعیت هشدار هشدار جابجایی (جرثقیل)",
                    "MOVING#",
                    "MOVING#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "وضعیت هشدار لرزش",
                    "SENALM#",
                    "SENALM#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "وضعیت روشن کردن خودرو (پس از سوئیچ مخفی)",
                    "RELAY#",
                    "RELAY#",
                    true
                )
            }
        }
    }

    /**
     * Rebuilds the settings list for the current type, using the same clear-then-add pattern as
     * onAlarmSettingClicked. A type that no branch matches leaves the root empty. Every switch row
     * on this tab omits the int array.
     */
    override fun onTracerSettingClicked() {
        view.removeTracerSettingsRootChildren()
        when (model.getTracerType()) {
            "plus" -> {
                // Seven-argument button form: a label, an input label, '09', 11, the command text,
                // null and false. '09' followed by nine digits is 11 characters. The admin rows
                // further down pass the same kind of values in the positions that onShowSetAdmin
                // calls defaultValue and minValidInputTextLength.
                view.createTracerSettingsButtonRow(
                    "تعریف شماره مدیر",
                    "شماره موبایل مدیر",
                    "09",
                    11,
                    "#admin#123456#\$#",
                    null,
                    false
                )
                view.createTracerSettingsButtonRow(
                    "حذف شماره مدیر",
                    "شماره موبایل مدیر",
                    "09",
                    11,
                    "#noadmin#123456#\$#",
                    null,
                    false
                )
                // Switch keyed by '#monitor#123456#'; its second text is '#tracker#123456#'. Like
                // all 'plus' rows, it passes null online texts and false.
                view.createTracerSettingsSwitchRow(
                    "شنود",
                    "#monitor#123456#",
                    "#tracker#123456#",
                    null,
                    null,
                    false,
                    model.getCommandStatusFromSharedPreferences("#monitor#123456#")
                )
                view.createTracerSettingsButtonRow(
                    "درخواست لینک گوگل",
                    "#smslink#123456#",
                    null,
                    false
                )
                // Plain 'TCP' as the SMS text. riva101's branch has a button with the same text.
                view.createTracerSettingsButtonRow(
                    "درخواست وضعیت ردیاب و باتری",
                    "TCP",
                    null,
                    false
                )
                view.createTracerSettingsButtonRow(
                    "راه اندازی مجدد ردیاب",
                    "#reboot#123456#",
                    null,
                    false
                )
            }

            "co303" -> {
                // Here '+98' comes with 12, where most rows use '09' with 11: '+98' is one
                // character longer than '09'. The removal row below goes back to '09' and 11.
                view.createTracerSettingsButtonRow(
                    "تعریف شماره مدیر",
                    "شماره موبایل مدیر",
                    "+98",
                    12,
                    "ADMIN123456 $",
                    null,
                    false
                )
                view.createTracerSettingsButtonRow(
                    "تعریف شماره صاحب ردیاب",
                    "شماره موبایل صاحب ردیاب",
                    "+98",
                    12,
                    "CENTERNUM123456 $",
                    null,
                    false
                )
                view.createTracerSettingsButtonRow(
                    "حذف شماره مدیر",
                    "شماره موبایل مدیر",
                    "09",
                    11,
                    "NOADMIN123456 \$",
                    null,
                    false
                )
                // Four-argument form, so this removal takes no number input.
                view.createTracerSettingsButtonRow(
                    "حذف شماره صاحب ردیاب",
                    "NOCENTERNUM123456",
                    null,
                    false
                )
                view.createTracerSettingsSwitchRow(
                    "شنود",
                    "MONITOR123456",
                    "TRACKER123456",
                    null,
                    null,
                    false,
                    model.getCommandStatusFromSharedPreferences("MONITOR123456")
                )
                view.createTracerSettingsButtonRow(
                    "درخواست وضعیت ردیاب و باتری",
                    "Check123456",
                    null,
                    false
                )
                view.createTracerSettingsButtonRow(
                    "راه اندازی مجدد ردیاب",
                    "Reset123456",
                    null,
                    false
                )
            }

            "riva101" -> {
                // riva101 uses '09' and 11 for all three of its number rows, SETADMIN included.
                view.createTracerSettingsButtonRow(
                    "تعریف شماره مدیر",
                    "شماره موبایل مدیر",
                    "09",
                    11,
                    "ADMIN123456 $",
                    null,
                    false
                )
                view.createTracerSettingsButtonRow(
                    "تعریف شماره صاحب ردیاب",
                    "شماره موبایل صاحب ردیاب",
                    "09",
                    11,
                    "SETADMIN123456 $",
                    null,
                    false
                )
                view.createTracerSettingsButtonRow(
                    "حذف شماره مدیر",
                    "شماره موبایل مدیر",
                    "09",
                    11,
                    "NOADMIN123456 \$",
                    null,
                    false
                )
                // Three buttons with fixed texts, no input and false.
                view.createTracerSettingsButtonRow(
                    "تایید شنود برای تمامی ادمین ها",
                    "ALLMONITOR",
                    null,
                    false
                )
                view.createTracerSettingsButtonRow(
                    "تایید شنود فقط برای صاحب ردیاب",
                    "RESTRICTMONITOR",
                    null,
                    false
                )
                view.createTracerSettingsButtonRow(
                    "لغو شنود",
                    "CLOSEMONITOR",
                    null,
                    false
                )
                view.createTracerSettingsButtonRow(
                    "درخواست وضعیت ردیاب و باتری",
                    "TCP",
                    null,
                    false
                )
                view.createTracerSettingsButtonRow(
                    "درخواست لینک گوگل",
                    "GOOGLE",
                    null,
                    false
                )
                view.createTracerSettingsButtonRow(
                    "راه اندازی مجدد ردیاب",
                    "REBOOT123456",
                    null,
                    false
                )
            }

            "basicnew", "tk80", "tk103" -> {
                // The same three-type branch as in the alarm list. Again, the branch has no type
                // test inside it.
                view.createTracerSettingsButtonRow(
                    "تعریف شماره مدیر",
                    "شماره موبایل مدیر",
                    "09",
                    11,
                    "ADMIN123456 $",
                    null,
                    false
                )
                view.createTracerSettingsButtonRow(
                    "تعریف شماره صاحب ردیاب",
                    "شماره موبایل صاحب ردیاب",
                    "09",
                    11,
                    "CENTERNUM123456 $",
                    null,
                    false
                )
                view.createTracerSettingsButtonRow(
                    "حذف شماره مدیر",
                    "شماره موبایل مدیر",
                    "09",
                    11,
                    "NOADMIN123456 $",
                    null,
                    false
                )
                view.createTracerSettingsSwitchRow(
                    "شنود",
                    "MONITOR123456",
                    "TRACKER123456",
                    null,
                    null,
                    false,
                    model.getCommandStatusFromSharedPreferences("MONITOR123456")
                )
                view.createTracerSettingsButtonRow(
                    "درخواست وضعیت ردیاب و باتری",
                    "Check123456",
                    null,
                    false
                )
                view.createTracerSettingsButtonRow(
                    "راه اندازی مجدد ردیاب",
                    "Reset123456",
                    null,
                    false
                )
            }

            "gp021n" -> {
                // Admin row: the slot name, a label, an input label, '09', 11, the SMS text, the
                // online text and true. In order, these match onShowSetAdmin's parameters up to
                // canBeSendViaOnlineCommand. with98Prefix and saveCommandSuffix are not passed in
                // this call.
                view.createTracerSettingsAdminRow(
                    "first",
                    "تعریف مدیر اول (Admin)",
                    "شماره موبایل مدیر اول",
                    "09",
                    11,
                    "SOS,A,num1#",
                    "SOS,A,num1#",
                    true
                )
                // This slot's text names num1 and num2. onShowSetAdmin opens the slot only once
                // the stored first number has at least 8 characters, and it hands that number to
                // the dialog.
                view.createTracerSettingsAdminRow(
                    "second",
                    "تعریف مدیر دوم (Admin)",
                    "شماره موبایل مدیر دوم",
                    "09",
                    11,
                    "SOS,A,num1,num2#",
                    "SOS,A,num1,num2#",
                    true
                )
                // Third slot. It needs both stored numbers at 8 characters or more. If either is
                // short, the warning shown is incomplete_secondAdmin, even when the first number
                // is the one that falls short.
                view.createTracerSettingsAdminRow(
                    "third",
                    "تعریف مدیر سوم (Admin)",
                    "شماره موبایل مدیر سوم",
                    "09",
                    11,
                    "SOS,A,num1,num2,num3#",
                    "SOS,A,num1,num2,num3#",
                    true
                )
                // Button form with the same text twice and true, used for all the SOS queries and
                // removals below.
                view.createTracerSettingsButtonRow(
                    "مشاهده شماره مدیرها",
                    "SOS#",
                    "SOS#",
                    true
                )
                // The removal texts name slots 1, 2 and 3, and the all-slots row lists all three.
                // No part of this presenter's send path writes the numbers saved through
                // onSaveAdmin, so the 8-character checks in onShowSetAdmin still pass after a
                // removal is sent.
                view.createTracerSettingsButtonRow(
                    "حذف مدیر اول",
                    "SOS,D,1#",
                    "SOS,D,1#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "حذف مدیر دوم",
                    "SOS,D,2#",
                    "SOS,D,2#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "حذف مدیر سوم",
                    "SOS,D,3#",
                    "SOS,D,3#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "حذف تمامی مدیر ها (noAdmin)",
                    "SOS,D,1,2,3#",
                    "SOS,D,1,2,3#",
                    true
                )
                // A switch with online texts and true but no array, like every switch on this tab.
                view.createTracerSettingsSwitchRow(
                    "فعال سازی لغو تماس دو طرفه",
                    "JC,1#",
                    "JC,0#",
                    "JC,1#",
                    "JC,0#",
                    true,
                    model.getCommandStatusFromSharedPreferences("JC,1#")
                )
                view.createTracerSettingsSwitchRow(
                    "فعال سازی حالت سایلنت",
                    "LS,1#",
                    "LS,0#",
                    "LS,1#",
                    "LS,0#",
                    true,
                    model.getCommandStatusFromSharedPreferences("LS,1#")
                )
                view.createTracerSettingsButtonRow(
                    "خاموش کردن ردیاب",
                    "SHUTDOWN#",
                    "SHUTDOWN#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "درخواست وضعیت ردیاب و باتری",
                    "STATUS#",
                    "STATUS#",
                    true
                )
                // Like the four BALANCE rows below, 'JT#' passes false. Every other gp021n button
                // passes true.
                view.createTracerSettingsButtonRow(
                    "درخواست تماس از سوی ردیاب",
                    "JT#",
                    "JT#",
                    false
                )
                view.createTracerSettingsButtonRow(
                    "درخواست لینک گوگل",
                    "URL#",
                    "URL#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "راه اندازی مجدد ردیاب",
                    "RESET#",
                    "RESET#",
                    true
                )
                // The four BALANCE rows recur unchanged in each later branch that has them. Their
                // texts end in '##', and all of them carry false.
                view.createTracerSettingsButtonRow(
                    "مشاهده شارژ ایرانسل",
                    "BALANCE,*141*1##",
                    "BALANCE,*141*1##",
                    false
                )
                view.createTracerSettingsButtonRow(
                    "مشاهده شارژ همراه\u200cاول",
                    "BALANCE,*140*11##",
                    "BALANCE,*140*11##",
                    false
                )
                view.createTracerSettingsButtonRow(
                    "فعال\u200cسازی تعرفه آزاد ایرانسل",
                    "BALANCE,*555*3*4*1##",
                    "BALANCE,*555*3*4*1##",
                    false
                )
                view.createTracerSettingsButtonRow(
                    "فعال\u200cسازی تعرفه آزاد همراه\u200cاول",
                    "BALANCE,*10*231##",
                    "BALANCE,*10*231##",
                    false
                )
            }

            "gp027n" -> {
                // gp027n builds the same three admin rows as gp021n, with the same texts.
                view.createTracerSettingsAdminRow(
                    "first",
                    "تعریف مدیر اول (Admin)",
                    "شماره موبایل مدیر اول",
                    "09",
                    11,
                    "SOS,A,num1#",
                    "SOS,A,num1#",
                    true
                )
                view.createTracerSettingsAdminRow(
                    "second",
                    "تعریف مدیر دوم (Admin)",
                    "شماره موبایل مدیر دوم",
                    "09",
                    11,
                    "SOS,A,num1,num2#",
                    "SOS,A,num1,num2#",
                    true
                )
                view.createTracerSettingsAdminRow(
                    "third",
                    "تعریف مدیر سوم (Admin)",
                    "شماره موبایل مدیر سوم",
                    "09",
                    11,
                    "SOS,A,num1,num2,num3#",
                    "SOS,A,num1,num2,num3#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "مشاهده شماره مدیرها",
                    "SOS#",
                    "SOS#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "حذف مدیر اول",
                    "SOS,D,1#",
                    "SOS,D,1#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "حذف مدیر دوم",
                    "SOS,D,2#",
                    "SOS,D,2#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "حذف مدیر سوم",
                    "SOS,D,3#",
                    "SOS,D,3#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "حذف تمامی مدیر ها (noAdmin)",
                    "SOS,D,1,2,3#",
                    "SOS,D,1,2,3#",
                    true
                )
                // gp027n has no SHUTDOWN or switch rows, but keeps the STATUS, JT, URL and RESET
                // buttons with gp021n's flags.
                view.createTracerSettingsButtonRow(
                    "درخواست وضعیت ردیاب و باتری",
                    "STATUS#",
                    "STATUS#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "درخواست تماس از سوی ردیاب",
                    "JT#",
                    "JT#",
                    false
                )
                view.createTracerSettingsButtonRow(
                    "درخواست لینک گوگل",
                    "URL#",
                    "URL#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "راه اندازی مجدد ردیاب",
                    "RESET#",
                    "RESET#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "مشاهده شارژ ایرانسل",
                    "BALANCE,*141*1##",
                    "BALANCE,*141*1##",
                    false
                )
                view.createTracerSettingsButtonRow(
                    "مشاهده شارژ همراه\u200cاول",
                    "BALANCE,*140*11##",
                    "BALANCE,*140*11##",
                    false
                )
                view.createTracerSettingsButtonRow(
                    "فعال\u200cسازی تعرفه آزاد ایرانسل",
                    "BALANCE,*555*3*4*1##",
                    "BALANCE,*555*3*4*1##",
                    false
                )
                view.createTracerSettingsButtonRow(
                    "فعال\u200cسازی تعرفه آزاد همراه\u200cاول",
                    "BALANCE,*10*231##",
                    "BALANCE,*10*231##",
                    false
                )
                // Custom-command row: an empty default, 1 in the length position, and a bare '$'
                // as both texts, so the command text is only '$'. gt800, ob22, the wg010e group
                // and the m500-plus group end with the same row.
                view.createTracerSettingsButtonRow(
                    "دستور سفارشی",
                    "متن دستور",
                    "",
                    1,
                    "\$",
                    "\$",
                    true
                )
            }

            "gt800" -> {
                // gt800 has the same three admin rows as gp021n, plus the CENTER,A, CENTER,D and
                // CENTER# rows.
                view.createTracerSettingsAdminRow(
                    "first",
                    "تعریف مدیر اول (Admin)",
                    "شماره موبایل مدیر اول",
                    "09",
                    11,
                    "SOS,A,num1#",
                    "SOS,A,num1#",
                    true
                )
                view.createTracerSettingsAdminRow(
                    "second",
                    "تعریف مدیر دوم (Admin)",
                    "شماره موبایل مدیر دوم",
                    "09",
                    11,
                    "SOS,A,num1,num2#",
                    "SOS,A,num1,num2#",
                    true
                )
                view.createTracerSettingsAdminRow(
                    "third",
                    "تعریف مدیر سوم (Admin)",
                    "شماره موبایل مدیر سوم",
                    "09",
                    11,
                    "SOS,A,num1,num2,num3#",
                    "SOS,A,num1,num2,num3#",
                    true
                )
                // Number input row whose text uses an escaped '$', sent with true as both SMS and
                // online text.
                view.createTracerSettingsButtonRow(
                    "تعریف شماره صاحب ردیاب",
                    "شماره موبایل صاحب ردیاب",
                    "09",
                    11,
                    "CENTER,A,\$#",
                    "CENTER,A,\$#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "مشاهده شماره مدیرها",
                    "SOS#",
                    "SOS#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "حذف مدیر اول",
                    "SOS,D,1#",
                    "SOS,D,1#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "حذف مدیر دوم",
                    "SOS,D,2#",
                    "SOS,D,2#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "حذف مدیر سوم",
                    "SOS,D,3#",
                    "SOS,D,3#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "حذف تمامی مدیر ها (noAdmin)",
                    "SOS,D,1,2,3#",
                    "SOS,D,1,2,3#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "حذف شماره صاحب ردیاب",
                    "CENTER,D#",
                    "CENTER,D#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "مشاهده شماره صاحب ردیاب",
                    "CENTER#",
                    "CENTER#",
                    true
                )
                // The only switch in gt800's settings, keyed by 'DOOR,1#'.
                view.createTracerSettingsSwitchRow(
                    "فعال سازی قطب مثبت شستی لادری",
                    "DOOR,1#",
                    "DOOR,0#",
                    "DOOR,1#",
                    "DOOR,0#",
                    true,
                    model.getCommandStatusFromSharedPreferences("DOOR,1#")
                )
                // Two-number button form: a label, an input label, 1, 15, a unit label, then the
                // texts, which are written with an unescaped '$'.
                view.createTracerSettingsButtonRow(
                    "تنظیم حد زمانی حالت دفاعی",
                    "زمان",
                    1,
                    15,
                    "دقیقه",
                    "DEFENSE,$#",
                    "DEFENSE,$#",
                    true
                )
                // The same form with 1 and 5 and an empty unit label.
                view.createTracerSettingsButtonRow(
                    "تنظیم حد حساسیت لرزه",
                    "میزان حساسیت",
                    1,
                    5,
                    "",
                    "LEVEL,$#",
                    "LEVEL,$#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "درخواست وضعیت ردیاب و باتری",
                    "STATUS#",
                    "STATUS#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "درخواست تماس از سوی ردیاب",
                    "JT#",
                    "JT#",
                    false
                )
                view.createTracerSettingsButtonRow(
                    "درخواست هشدار پیدا کردن خودرو",
                    "FIND#",
                    "FIND#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "درخواست لینک گوگل",
                    "URL#",
                    "URL#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "راه اندازی مجدد ردیاب",
                    "RESET#",
                    "RESET#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "مشاهده شارژ ایرانسل",
                    "BALANCE,*141*1##",
                    "BALANCE,*141*1##",
                    false
                )
                view.createTracerSettingsButtonRow(
                    "مشاهده شارژ همراه\u200cاول",
                    "BALANCE,*140*11##",
                    "BALANCE,*140*11##",
                    false
                )
                view.createTracerSettingsButtonRow(
                    "فعال\u200cسازی تعرفه آزاد ایرانسل",
                    "BALANCE,*555*3*4*1##",
                    "BALANCE,*555*3*4*1##",
                    false
                )
                view.createTracerSettingsButtonRow(
                    "فعال\u200cسازی تعرفه آزاد همراه\u200cاول",
                    "BALANCE,*10*231##",
                    "BALANCE,*10*231##",
                    false
                )
                view.createTracerSettingsButtonRow(
                    "دستور سفارشی",
                    "متن دستور",
                    "",
                    1,
                    "\$",
                    "\$",
                    true
                )
            }

            "gm031l", "ob22" -> {
                // Shared by gm031l and ob22. The two get identical rows except for the
                // custom-command row at the end.
                view.createTracerSettingsAdminRow(
                    "first",
                    "تعریف مدیر اول (Admin)",
                    "شماره موبایل مدیر اول",
                    "09",
                    11,
                    "SOS,A,num1#",
                    "SOS,A,num1#",
                    true
                )
                view.createTracerSettingsAdminRow(
                    "second",
                    "تعریف مدیر دوم (Admin)",
                    "شماره موبایل مدیر دوم",
                    "09",
                    11,
                    "SOS,A,num1,num2#",
                    "SOS,A,num1,num2#",
                    true
                )
                view.createTracerSettingsAdminRow(
                    "third",
                    "تعریف مدیر سوم (Admin)",
                    "شماره موبایل مدیر سوم",
                    "09",
                    11,
                    "SOS,A,num1,num2,num3#",
                    "SOS,A,num1,num2,num3#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "مشاهده شماره مدیرها",
                    "SOS#",
                    "SOS#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "حذف مدیر اول",
                    "SOS,D,1#",
                    "SOS,D,1#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "حذف مدیر دوم",
                    "SOS,D,2#",
                    "SOS,D,2#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "حذف مدیر سوم",
                    "SOS,D,3#",
                    "SOS,D,3#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "حذف تمامی مدیر ها (noAdmin)",
                    "SOS,D,1,2,3#",
                    "SOS,D,1,2,3#",
                    true
                )
                // The same DEFENSE and LEVEL rows as gt800, with the same numbers.
                view.createTracerSettingsButtonRow(
                    "تنظیم حد زمانی حالت دفاعی",
                    "زمان",
                    1,
                    15,
                    "دقیقه",
                    "DEFENSE,$#",
                    "DEFENSE,$#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "تنظیم حد حساسیت لرزه",
                    "میزان حساسیت",
                    1,
                    5,
                    "",
                    "LEVEL,$#",
                    "LEVEL,$#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "درخواست وضعیت ردیاب و باتری",
                    "STATUS#",
                    "STATUS#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "درخواست لینک گوگل",
                    "URL#",
                    "URL#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "راه اندازی مجدد ردیاب",
                    "RESET#",
                    "RESET#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "مشاهده شارژ ایرانسل",
                    "BALANCE,*141*1##",
                    "BALANCE,*141*1##",
                    false
                )
                view.createTracerSettingsButtonRow(
                    "مشاهده شارژ همراه\u200cاول",
                    "BALANCE,*140*11##",
                    "BALANCE,*140*11##",
                    false
                )
                view.createTracerSettingsButtonRow(
                    "فعال\u200cسازی تعرفه آزاد ایرانسل",
                    "BALANCE,*555*3*4*1##",
                    "BALANCE,*555*3*4*1##",
                    false
                )
                view.createTracerSettingsButtonRow(
                    "فعال\u200cسازی تعرفه آزاد همراه\u200cاول",
                    "BALANCE,*10*231##",
                    "BALANCE,*10*231##",
                    false
                )
                // Only ob22 gets the custom-command row. For gm031l the list ends with the BALANCE
                // rows.
                if (model.getTracerType() == "ob22") {
                    view.createTracerSettingsButtonRow(
                        "دستور سفارشی",
                        "متن دستور",
                        "",
                        1,
                        "\$",
                        "\$",
                        true
                    )
                }
            }

            "wg010e", "m100", "m500", "gt06f", "gt06n", "m100n" -> {
                // Worked through the tests below: m100 and m500 get 17 rows, gt06n gets 22 (adding
                // JT# and the four BALANCE rows), and wg010e, gt06f and m100n get 24 (also adding
                // the DOOR switch and FIND#).
                view.createTracerSettingsAdminRow(
                    "first",
                    "تعریف مدیر اول (Admin)",
                    "شماره موبایل مدیر اول",
                    "09",
                    11,
                    "SOS,A,num1#",
                    "SOS,A,num1#",
                    true
                )
                view.createTracerSettingsAdminRow(
                    "second",
                    "تعریف مدیر دوم (Admin)",
                    "شماره موبایل مدیر دوم",
                    "09",
                    11,
                    "SOS,A,num1,num2#",
                    "SOS,A,num1,num2#",
                    true
                )
                view.createTracerSettingsAdminRow(
                    "third",
                    "تعریف مدیر سوم (Admin)",
                    "شماره موبایل مدیر سوم",
                    "09",
                    11,
                    "SOS,A,num1,num2,num3#",
                    "SOS,A,num1,num2,num3#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "مشاهده شماره مدیرها",
                    "SOS#",
                    "SOS#",
                    true
                )
                // This CENTER,A row sits between the SOS view and the SOS removals, so its place
                // in the list differs from gt800's.
                view.createTracerSettingsButtonRow(
                    "تعریف شماره صاحب ردیاب",
                    "شماره موبایل صاحب ردیاب",
                    "09",
                    11,
                    "CENTER,A,\$#",
                    "CENTER,A,\$#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "حذف مدیر اول",
                    "SOS,D,1#",
                    "SOS,D,1#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "حذف مدیر دوم",
                    "SOS,D,2#",
                    "SOS,D,2#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "حذف مدیر سوم",
                    "SOS,D,3#",
                    "SOS,D,3#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "حذف تمامی مدیر ها (noAdmin)",
                    "SOS,D,1,2,3#",
                    "SOS,D,1,2,3#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "حذف شماره صاحب ردیاب",
                    "CENTER,D#",
                    "CENTER,D#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "مشاهده شماره صاحب ردیاب",
                    "CENTER#",
                    "CENTER#",
                    true
                )
                // The DOOR switch and the FIND# button below are excluded for the same three
                // types: gt06n, m100 and m500.
                if (model.getTracerType() != "gt06n" && model.getTracerType() != "m100" && model.getTracerType() != "m500")
                    view.createTracerSettingsSwitchRow(
                        "فعال سازی قطب مثبت شستی لادری",
                        "DOOR,1#",
                        "DOOR,0#",
                        "DOOR,1#",
                        "DOOR,0#",
                        true,
                        model.getCommandStatusFromSharedPreferences("DOOR,1#")
                    )
                // Same DEFENSE numbers as gt800 (1 and 15), with the '$' escaped this time. The
                // resulting string is the same.
                view.createTracerSettingsButtonRow(
                    "تنظیم حد زمانی حالت دفاعی",
                    "زمان",
                    1,
                    15,
                    "دقیقه",
                    "DEFENSE,\$#",
                    "DEFENSE,\$#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "تنظیم حد حساسیت لرزه",
                    "میزان حساسیت",
                    1,
                    5,
                    "",
                    "LEVEL,\$#",
                    "LEVEL,\$#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "درخواست وضعیت ردیاب و باتری",
                    "STATUS#",
                    "STATUS#",
                    true
                )
                // JT# and the BALANCE block below are excluded for the same two types, m100 and
                // m500.
                if (model.getTracerType() != "m100" && model.getTracerType() != "m500")
                    view.createTracerSettingsButtonRow(
                        "درخواست تماس از سوی ردیاب",
                        "JT#",
                        "JT#",
                        false
                    )
                if (model.getTracerType() != "gt06n" && model.getTracerType() != "m100" && model.getTracerType() != "m500")
                    view.createTracerSettingsButtonRow(
                        "درخواست هشدار پیدا کردن خودرو",
                        "FIND#",
                        "FIND#",
                        true
                    )
                view.createTracerSettingsButtonRow(
                    "درخواست لینک گوگل",
                    "URL#",
                    "URL#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "راه اندازی مجدد ردیاب",
                    "RESET#",
                    "RESET#",
                    true
                )
                // The braces keep all four BALANCE rows under one test, so the four are either all
                // added or all left out.
                if (model.getTracerType() != "m100" && model.getTracerType() != "m500") {
                    view.createTracerSettingsButtonRow(
                        "مشاهده شارژ ایرانسل",
                        "BALANCE,*141*1##",
                        "BALANCE,*141*1##",
                        false
                    )
                    view.createTracerSettingsButtonRow(
                        "مشاهده شارژ همراه\u200cاول",
                        "BALANCE,*140*11##",
                        "BALANCE,*140*11##",
                        false
                    )
                    view.createTracerSettingsButtonRow(
                        "فعال\u200cسازی تعرفه آزاد ایرانسل",
                        "BALANCE,*555*3*4*1##",
                        "BALANCE,*555*3*4*1##",
                        false
                    )
                    view.createTracerSettingsButtonRow(
                        "فعال\u200cسازی تعرفه آزاد همراه\u200cاول",
                        "BALANCE,*10*231##",
                        "BALANCE,*10*231##",
                        false
                    )
                }
                // Present for all six types.
                view.createTracerSettingsButtonRow(
                    "دستور سفارشی",
                    "متن دستور",
                    "",
                    1,
                    "\$",
                    "\$",
                    true
                )
            }

            "m500-plus", "m700", "m300-plus" -> {
                // The CENTER admin rows pass one more true, in the position onShowSetAdmin calls
                // with98Prefix, and no suffix argument. The SOS rows below also pass 'SOS' in the
                // saveCommandSuffix position.
                view.createTracerSettingsAdminRow(
                    "first",
                    "تعریف مدیر اول",
                    "شماره موبایل مدیر اول",
                    "09",
                    11,
                    "CENTER,A,num1#",
                    "CENTER,A,num1#",
                    true,
                    true
                )
                view.createTracerSettingsAdminRow(
                    "second",
                    "تعریف مدیر دوم",
                    "شماره موبایل مدیر دوم",
                    "09",
                    11,
                    "CENTER,A,num1,num2#",
                    "CENTER,A,num1,num2#",
                    true,
                    true
                )
                view.createTracerSettingsAdminRow(
                    "third",
                    "تعریف مدیر سوم",
                    "شماره موبایل مدیر سوم",
                    "09",
                    11,
                    "CENTER,A,num1,num2,num3#",
                    "CENTER,A,num1,num2,num3#",
                    true,
                    true
                )
                // This group views and removes the CENTER slots by number, just as the other
                // groups do with their SOS slots.
                view.createTracerSettingsButtonRow(
                    "مشاهده شماره\u200cهای مدیر",
                    "CENTER#",
                    "CENTER#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "حذف تمامی مدیرها",
                    "CENTER,D,1,2,3#",
                    "CENTER,D,1,2,3#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "حذف مدیر اول",
                    "CENTER,D,1#",
                    "CENTER,D,1#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "حذف مدیر دوم",
                    "CENTER,D,2#",
                    "CENTER,D,2#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "حذف مدیر سوم",
                    "CENTER,D,3#",
                    "CENTER,D,3#",
                    true
                )
                // m700 gets none of the SOS rows in this block, nor the CALL count row at its end.
                if (model.getTracerType() != "m700") {
                    // With 'SOS' as the suffix, onShowSetAdmin reads 'firstSOS' and 'secondSOS',
                    // and onSaveAdmin writes keys ending in 'SOS'. These slots therefore keep
                    // their stored numbers under keys of their own.
                    view.createTracerSettingsAdminRow(
                        "first",
                        "تعریف شماره\u200cی کلید\u200c SOS(اضطراری) اول",
                        "شماره موبایل SOS اول",
                        "09",
                        11,
                        "SOS,A,num1#",
                        "SOS,A,num1#",
                        true,
                        true,
                        "SOS"
                    )
                    view.createTracerSettingsAdminRow(
                        "second",
                        "تعریف شماره\u200cی کلید SOS(اضطراری) دوم",
                        "شماره موبایل SOS دوم",
                        "09",
                        11,
                        "SOS,A,num1,num2#",
                        "SOS,A,num1,num2#",
                        true,
                        true,
                        "SOS"
                    )
                    view.createTracerSettingsAdminRow(
                        "third",
                        "تعریف شماره\u200cی کلید SOS(اضطراری) سوم",
                        "شماره موبایل SOS سوم",
                        "09",
                        11,
                        "SOS,A,num1,num2,num3#",
                        "SOS,A,num1,num2,num3#",
                        true,
                        true,
                        "SOS"
                    )
                    view.createTracerSettingsButtonRow(
                        "حذف شماره\u200cی کلید SOS(اضطراری) اول",
                        "SOS,D,1#",
                        "SOS,D,1#",
                        true
                    )
                    view.createTracerSettingsButtonRow(
                        "حذف شماره\u200cی کلید SOS(اضطراری) دوم",
                        "SOS,D,2#",
                        "SOS,D,2#",
                        true
                    )
                    view.createTracerSettingsButtonRow(
                        "حذف شماره\u200cی کلید SOS(اضطراری) سوم",
                        "SOS,D,3#",
                        "SOS,D,3#",
                        true
                    )
                    view.createTracerSettingsButtonRow(
                        "مشاهده شماره\u200cهای کلید SOS(اضطراری)",
                        "SOS#",
                        "SOS#",
                        true
                    )
                    // The two-number form with 1 and 3 and a unit label. It is built only inside
                    // the block that m700 skips.
                    view.createTracerSettingsButtonRow(
                        "تعداد دفعات تماس با شماره\u200cهای SOS(اضطراری)",
                        "تعداد",
                        1,
                        3,
                        "دفعه",
                        "CALL,\$#",
                        "CALL,\$#",
                        true
                    )
                }
                // Button with two inputs: two input labels, 10 and 6000 twice, two unit labels,
                // and a text holding both '$' and '$$'.
                view.createTracerSettingsButtonRow(
                    "زمان\u200cبندی ارسال لوکیشن",
                    "در حالت روشن",
                    "در حالت خاموش",
                    10,
                    6000,
                    10,
                    6000,
                    "ثانیه",
                    "ثانیه",
                    "TIMER,\$,\$\$#",
                    "TIMER,\$,\$\$#",
                    true
                )
                // A single input with 50 and 1000 and a unit label.
                view.createTracerSettingsButtonRow(
                    "متراژ ارسال لوکیشن",
                    "متراژ",
                    50,
                    1000,
                    "متر",
                    "DISTANCE,\$#",
                    "DISTANCE,\$#",
                    true
                )
                view.createTracerSettingsSwitchRow(
                    "فعال سازی قطب مثبت شستی لادری",
                    "DOOR,1#",
                    "DOOR,0#",
                    "DOOR,1#",
                    "DOOR,0#",
                    true,
                    model.getCommandStatusFromSharedPreferences("DOOR,1#")
                )
                // DEFENSE here passes 1 and 60, where the other groups pass 1 and 15.
                view.createTracerSettingsButtonRow(
                    "زمان شروع حالت دفاعی",
                    "زمان",
                    1,
                    60,
                    "دقیقه",
                    "DEFENSE,\$#",
                    "DEFENSE,\$#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "حساسیت هشدار لرزش",
                    "میزان حساسیت",
                    1,
                    5,
                    "",
                    "LEVEL,\$#",
                    "LEVEL,\$#",
                    true
                )
                // Three switches follow, each keyed by its text ending ',ON#'.
                view.createTracerSettingsSwitchRow(
                    "سوئیچ مخفی",
                    "ERELAY,ON#",
                    "ERELAY,OFF#",
                    "ERELAY,ON#",
                    "ERELAY,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("ERELAY,ON#")
                )
                view.createTracerSettingsSwitchRow(
                    "قفل شماره\u200cهای مدیر",
                    "CENTERLOCK,ON#",
                    "CENTERLOCK,OFF#",
                    "CENTERLOCK,ON#",
                    "CENTERLOCK,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("CENTERLOCK,ON#")
                )
                view.createTracerSettingsSwitchRow(
                    "خاموش و روشن کردن چراغ\u200c دستگاه",
                    "LEDSLEEP,ON#",
                    "LEDSLEEP,OFF#",
                    "LEDSLEEP,ON#",
                    "LEDSLEEP,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("LEDSLEEP,ON#")
                )
                // Query buttons with fixed texts and true, for all three types in this group.
                view.createTracerSettingsButtonRow(
                    "وضعیت عمومی دستگاه",
                    "PARAM#",
                    "PARAM#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "وضعیت ردیاب و باتری",
                    "STATUS#",
                    "STATUS#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "دریافت موقعیت آفلاین",
                    "URL#",
                    "URL#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "دریافت LAT & LONG",
                    "WHERE#",
                    "WHERE#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "ریستارت دستگاه",
                    "RESET#",
                    "RESET#",
                    true
                )
                view.createTracerSettingsButtonRow(
                    "مشاهده شارژ ایرانسل",
                    "BALANCE,*141*1##",
                    "BALANCE,*141*1##",
                    false
                )
                view.createTracerSettingsButtonRow(
                    "مشاهده شارژ همراه\u200cاول",
                    "BALANCE,*140*11##",
                    "BALANCE,*140*11##",
                    false
                )
                view.createTracerSettingsButtonRow(
                    "فعال\u200cسازی تعرفه آزاد ایرانسل",
                    "BALANCE,*555*3*4*1##",
                    "BALANCE,*555*3*4*1##",
                    false
                )
                view.createTracerSettingsButtonRow(
                    "فعال\u200cسازی تعرفه آزاد همراه\u200cاول",
                    "BALANCE,*10*231##",
                    "BALANCE,*10*231##",
                    false
                )
                // The group ends with the custom-command row.
                view.createTracerSettingsButtonRow(
                    "دستور سفارشی",
                    "متن دستور",
                    "",
                    1,
                    "\$",
                    "\$",
                    true
                )

            }
        }
    }

    /**
     * Opens the dialog for one admin slot and passes it the numbers already stored for the earlier
     * slots. A slot opens only when every earlier stored number has at least 8 characters.
     * Example: with a 10-character first value and an empty second, 'second' opens but 'third'
     * shows a warning. A 'which' other than first, second or third does nothing.
     */
    override fun onShowSetAdmin(
        which: String,
        title: String,
        subTitle: String,
        defaultValue: String,
        minValidInputTextLength: Int,
        actionSMS: String,
        actionOC: String?,
        canBeSendViaOnlineCommand: Boolean,
        with98Prefix: Boolean,
        saveCommandSuffix: String
    ) {
        // The earlier slots are read under the same suffix they are saved with, e.g. "firstSOS".
        val firstAdminPhoneNumber = model.getCommandValueInSharedPreferences("first$saveCommandSuffix")
        // Both earlier values are read on every call, including for 'first', whose dialog gets
        // empty strings instead.
        val secondAdminPhoneNumber = model.getCommandValueInSharedPreferences("second$saveCommandSuffix")
        when (which) {
            "first" -> {
                // The first slot has no precondition. It is shown with both earlier numbers empty
                // and every other argument passed through unchanged.
                view.showSetAdminDialog(
                    "",
                    "",
                    title,
                    subTitle,
                    defaultValue,
                    minValidInputTextLength,
                    actionSMS,
                    actionOC,
                    canBeSendViaOnlineCommand,
                    with98Prefix,
                    saveCommandSuffix
                )
            }

            "second" -> {
                // The test is length >= 8 only. A value of 7 characters, or an empty one, fails
                // and shows incomplete_firstAdmin; content is not checked.
                if (firstAdminPhoneNumber.length >= 8) {
                    view.showSetAdminDialog(
                        firstAdminPhoneNumber,
                        "",
                        title,
                        subTitle,
                        defaultValue,
                        minValidInputTextLength,
                        actionSMS,
                        actionOC,
                        canBeSendViaOnlineCommand,
                        with98Prefix,
                        saveCommandSuffix
                    )
                } else
                    view.showMessage(R.string.incomplete_firstAdmin, TopAlert.AlertType.Warning)
            }

            "third" -> {
                // Both values must pass. A short first value also lands in the else branch, which
                // shows incomplete_secondAdmin.
                if (firstAdminPhoneNumber.length >= 8 && secondAdminPhoneNumber.length >= 8) {
                    view.showSetAdminDialog(
                        firstAdminPhoneNumber,
                        secondAdminPhoneNumber,
                        title,
                        subTitle,
                        defaultValue,
                        minValidInputTextLength,
                        actionSMS,
                        actionOC,
                        canBeSendViaOnlineCommand,
                        with98Prefix,
                        saveCommandSuffix
                    )
                } else
                    view.showMessage(R.string.incomplete_secondAdmin, TopAlert.AlertType.Warning)
            }
        }
    }

    /**
     * The key is which + saveCommandSuffix, e.g. "first" + "Admin" gives "firstAdmin", the key
     * onShowSetAdmin reads for that suffix. There is no length check on this path.
     */
    override fun onSaveAdmin(which: String, saveCommandSuffix: String, phoneNumber: String) {
        // Overwrites any earlier value under the same key. A later onShowSetAdmin call sees the
        // new number.
        model.saveCommandValueInSharedPreferences(which + saveCommandSuffix, phoneNumber)
    }

    /**
     * Sends a command that has no switch attached. The send method from the model routes it. For
     * an online-capable row, 0 or 1 goes online, 2 goes by SMS, and a value outside 0..2 sends
     * nothing. For a row without online support, 1 is refused with a warning and any other value
     * sends an SMS.
     */
    override fun onSendCommand(
        smsCommand: String,
        onlineCommand: String?,
        canBeSendViaOnlineCommand: Boolean
    ) {
        val commandSendType = model.getSendCommandMethodFromSharedPreferences()
        if (canBeSendViaOnlineCommand) {
            when (commandSendType) {
                0, 1 -> {
                    // The progress bar is turned off later: by the timeout branch, by status 3, or
                    // by onErrorFromApi.
                    view.progressBarManager(true)
                    // onlineCommand!! throws if a row passes true with a null online text. Both
                    // texts go through StringServices.toEnglish here. The null switch and id mean
                    // that no status is stored when the answer arrives.
                    model.sendOnlineCommand(
                        StringServices.toEnglish(
                            onlineCommand!!
                        ),
                        StringServices.toEnglish(
                            smsCommand
                        ),
                        null,
                        null
                    )
                }

                2 -> model.sendSMS(StringServices.toEnglish(smsCommand))
            }
        } else {
            // Method 1 is online-only. A row that cannot go online is refused rather than sent by
            // SMS.
            if (commandSendType == 1) {
                view.showMessage(
                    R.string.can_not_send_by_online_command,
                    TopAlert.AlertType.Warning
                )
                return
            } else
                model.sendSMS(StringServices.toEnglish(smsCommand))
        }
    }

    /**
     * Switch-row variant. It routes like the overload above, but it carries the switch view and
     * commandId so that the switch can be flipped and its state stored once the command has gone.
     * On the SMS route that happens at once; on the online route it waits for status 3 or the
     * method-0 timeout fallback. The method is read only inside the online branch, so a row
     * without online support goes by SMS whatever the method, 1 included.
     */
    override fun onSendCommand(
        smsCommand: String,
        onlineCommand: String?,
        canBeSendViaOnlineCommand: Boolean,
        imageViewSwitch: ImageView?,
        commandId: String?
    ) {
        if (canBeSendViaOnlineCommand) {
            val commandSendType = model.getSendCommandMethodFromSharedPreferences()
            when (commandSendType) {
                0, 1 -> {
                    view.progressBarManager(true)
                    // smsCommand is passed on as it stands. It goes through
                    // StringServices.toEnglish only if the timeout fallback sends it later.
                    model.sendOnlineCommand(
                        StringServices.toEnglish(
                            onlineCommand!!
                        ),
                        smsCommand,
                        imageViewSwitch,
                        commandId
                    )
                }

                2 -> {
                    // Toggle before saving. The stored value is the tag the view leaves after
                    // toggleSwitch, compared with '1'. The state is saved before sendSMS is
                    // called, so what is stored does not depend on the SMS outcome.
                    view.toggleSwitch(imageViewSwitch)
                    // Both values must be non-null for anything to be stored. A switch with no id
                    // is still toggled.
                    if (commandId != null && imageViewSwitch != null) {
                        model.saveCommandStatusInSharedPreferences(
                            commandId,
                            imageViewSwitch.tag == "1"
                        )
                    }
                    model.sendSMS(StringServices.toEnglish(smsCommand))
                }
            }
        } else {
            // Same toggle-save-send order as the method-2 branch. For a row that cannot go online,
            // the switch changes without any online attempt.
            view.toggleSwitch(imageViewSwitch)
            if (commandId != null && imageViewSwitch != null) {
                model.saveCommandStatusInSharedPreferences(
                    commandId,
                    imageViewSwitch.tag == "1"
                )
            }
            model.sendSMS(StringServices.toEnglish(smsCommand))
        }
    }


    /**
     * Called once the server accepts an online command. sendOnlineCommandResponse must be non-null
     * or !! throws. The first status check runs 2000 ms later, unless the screen is gone by then.
     */
    override fun onSendOnlineCommandResponse(
        sendOnlineCommandResponse: SendOnlineCommandResponse?,
        smsCommand: String,
        imageViewSwitch: ImageView?,
        commandId: String?
    ) {
        // Returns before touching the token. A late answer after onDestroy neither stores the
        // token nor posts a check.
        if (destroyed) return
        // The token is stored in the shared field. The posted block reads the field when it runs,
        // not this answer.
        lastSendOnlineCommandToken = sendOnlineCommandResponse!!.data.token
        handler.postDelayed({
            model.checkOnlineCommandResponse(
                lastSendOnlineCommandToken,
                smsCommand,
                imageViewSwitch,
                commandId
            )
            // The stamp is taken after the first check has been started. The 40000 ms window
            // therefore counts from the first check, about 2000 ms after the send.
            sendOnlineCommandTimeOut = System.currentTimeMillis()
        }, 2000)
    }

    /**
     * Poll loop. Status 1 or 2 means pending: check again after 2000 ms while under 40000 ms have
     * passed since the first check. Status 3 ends the loop with the tracer's reply. Any other
     * status schedules nothing further, nor does any answer once the screen is destroyed. Example:
     * the first check runs 2 s after the send, repeats roughly every 2 s plus request time, and the
     * timeout branch runs at about 42 s after the send.
     */
    override fun onCheckOnlineCommandResponse(
        checkOnlineCommandResponse: CheckOnlineCommandResponse?,
        smsCommand: String,
        imageViewSwitch: ImageView?,
        commandId: String?
    ) {
        // Same guard as for the send answer. A check answer that arrives after onDestroy posts
        // nothing and leaves the view alone.
        if (destroyed) return
        // Status 1 or 2 keeps waiting and 3 finishes. Any other value falls through both branches,
        // so the switch is not toggled and no check is posted.
        val status = checkOnlineCommandResponse!!.requestStatus
        if (status == 1 || status == 2) {
            // Example: with the stamp at t=2 s, a pending answer at t=41 s is 39000 ms in, so
            // another check is posted. One at t=43 s is 41000 ms in, so the timeout branch runs.
            if (System.currentTimeMillis() - sendOnlineCommandTimeOut <= 40000)
                handler.postDelayed({
                    model.checkOnlineCommandResponse(
                        lastSendOnlineCommandToken,
                        smsCommand,
                        imageViewSwitch,
                        commandId
                    )
                }, 2000)
            else {
                view.progressBarManager(false)
                // The method is read again at timeout. Method 0 falls back to SMS and applies the
                // switch change the way the SMS route does. Any other value shows server_err and
                // leaves the switch as it was.
                if (model.getSendCommandMethodFromSharedPreferences() == 0) {
                    view.toggleSwitch(imageViewSwitch)
                    if (commandId != null && imageViewSwitch != null) {
                        model.saveCommandStatusInSharedPreferences(
                            commandId,
                            imageViewSwitch.tag == "1"
                        )
                    }
                    // The fallback SMS text goes through StringServices.toEnglish here, after it
                    // has been carried raw through the polling calls.
                    model.sendSMS(StringServices.toEnglish(smsCommand))
                } else
                    view.showMessage(R.string.server_err, TopAlert.AlertType.Error)
            }
        } else if (status == 3) {
            view.progressBarManager(false)
            // The response text is shown first. Then the switch is flipped and stored in the same
            // order as on the SMS route.
            view.showOnlineCommandResponse(checkOnlineCommandResponse.data.response)
            view.toggleSwitch(imageViewSwitch)
            if (commandId != null && imageViewSwitch != null) {
                model.saveCommandStatusInSharedPreferences(
                    commandId,
                    imageViewSwitch.tag == "1"
                )
            }
        }
    }

    /**
     * Handles error answers from the model. -1 gets the internet_err string; any other code is
     * turned into a message by RetrofitErrorHandler, using the body, which may be null. No check
     * is posted from here, so an error during polling ends the loop with the switch unchanged.
     */
    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?) {
        view.progressBarManager(false)
        if (errorCode == -1)
            view.showMessage(R.string.internet_err, TopAlert.AlertType.Error)
        else
            view.showMessage(
                RetrofitErrorHandler(errorCode, errorBody).message,
                TopAlert.AlertType.Error
            )
    }
}
