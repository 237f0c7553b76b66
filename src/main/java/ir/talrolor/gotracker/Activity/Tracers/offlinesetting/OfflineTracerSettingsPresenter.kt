/*
 * Links the view and the model. onCreate registers the presenter with both, then has the view add
 * three command rows, each with a Persian title and prompt, a "09" hint and the same text as its
 * SMS and online command. A row tap comes back through onShowSetAdmin, which opens the input
 * dialog, and that dialog's submit comes back through onSendCommand.
 */
package ir.talrolor.gotracker.Activity.Tracers.offlinesetting

import ir.talrolor.gotracker.Unit.StringServices

class OfflineTracerSettingsPresenter(private val view: OfflineTracerSettingsView, private val model: OfflineTracerSettingsModel) : OfflineTracerSettingsView.OnViewActionListener {

    fun onCreate() {
        // Both registrations must happen before any tap, because the view's listeners read its
        // lateinit presenter.
        view.setPresenter(this)
        model.setPresenter(this)
        view.createTracerSettingsAdminRow("فعال سازی هشدار خاموش کردن خودرو",
                "لطفا شماره سيمكارت داخل ردياب را وارد كنيد.",
                "09", "RELAY,1#", "RELAY,1#")
        view.createTracerSettingsAdminRow("غیرفعال سازی هشدار خاموش کردن خودرو",
                "لطفا شماره سيمكارت داخل ردياب را وارد كنيد.",
                "09", "RELAY,0#", "RELAY,0#")
        view.createTracerSettingsAdminRow("درخواست موقعیت آفلاین خودرو",
                "لطفا شماره سيمكارت داخل ردياب را وارد كنيد.",
                "09", "URL#", "URL#")
    }

    override fun onSendCommand(smsCommand: String, onlineCommand: String?, canBeSendViaOnlineCommand: Boolean, number: String) {
        // Only the SMS path is used, so onlineCommand and the flag are ignored; the command goes
        // through StringServices.toEnglish first.
        model.sendSMS(StringServices.toEnglish(smsCommand), number)
    }

    override fun onShowSetAdmin(title: String, subTitle: String, defaultValue: String, actionSMS: String, actionOC: String?) {
        view.showSetAdminDialog(title, subTitle, defaultValue, actionSMS, actionOC)
    }

}
