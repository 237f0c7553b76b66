package ir.talrolor.gotracker.Activity.Settings

import android.app.Dialog

import ir.talrolor.gotracker.R

/**
 * Connects view events to model storage. Each switch or dialog commit is saved at once, with no
 * separate save step.
 */
class SettingsPresenter(private val view: SettingsView, private val model: SettingsModel) : SettingsView.OnViewActionListener {

    // methods
    /* setup presenter */
    fun onCreate() {
        view.setPresenter(this)
        model.setPresenter(this)
    }

    /* set settings switches status */
    fun onResume() {
        // Read on every resume so the switches match values stored since the last visit. The PIN
        // switch is on whenever the saved PIN is not "-1".
        view.setSettingsSwitchesStatus(
                model.getPinFromSharedPreferences() != "-1",
                model.getLocationReportMarkerVisibilityStatusFromSharedPreferences(),
                model.getLiveLocationPathStatusFromSharedPreferences(),
                model.getNotificationStatusFromSharedPreferences()
        )
    }

    /**
     * Turning the switch off clears the PIN at once. Turning it on saves nothing until a valid PIN
     * is committed.
     */
    override fun onFingerPrint(isChecked: Boolean) {
        /* show set pin dialog or reset pin value in the shared preferences */
        if (isChecked) view.showSetPinDialog()
        else model.savePinInSharedPreferences("-1")
    }

    override fun onLocationReportMarkerVisibility(isChecked: Boolean) {
        model.saveLocationReportMarkerVisibilityInSharedPreferences(isChecked)
    }

    override fun onLiveLocationPath(isChecked: Boolean) {
        model.saveLiveLocationPathInSharedPreferences(isChecked)
    }

    /**
     * The status is saved before any network call, and it is kept even if the subscribe or
     * unsubscribe request fails.
     */
    override fun onNotification(isChecked: Boolean) {
        /* save notification status in the shared preferences */
        model.saveNotificationInSharedPreferences(isChecked)

        /* unsubscribe the device from notifications */
        if (!isChecked && model.getNotificationKeyMd5FromSharedPreferences().isNotEmpty())
            model.unsubscribeNotification(model.getNotificationKeyMd5FromSharedPreferences())

        /* subscribe the device to notifications */
        if (isChecked) model.subscribeNotification()
    }

    override fun onDefaultMap() {
        /* show default map option */
        view.showDefaultMapDialog(model.getDefaultMapFromSharedPreferences())
    }

    override fun onSendCommandMethod() {
        /* show send command method option */
        view.showOnlineCommandSendMethodDialog(model.getSendCommandMethodFromSharedPreferences())
    }

    override fun onMaxMapZoom() {
        /* show max map zoom option */
        view.showMaxMapZoomDialog(model.getMaxMapZoomFromSharedPreferences())
    }

    /**
     * Only the length is checked, so any four characters pass, e.g. "12a4". Any other length shows
     * a toast and leaves the stored PIN unchanged.
     */
    override fun onCommitPin(dialog: Dialog, pin: String) {
        /* check pin's length */
        if (pin.length == 4) {
            /* save pin in the shared preferences */
            model.savePinInSharedPreferences(pin)

            /* notify view */
            view.pinActivated(dialog)

        } else view.showToastMessage(R.string.invalid_pin)
    }

    override fun onCommitDefaultMap(position: Int) {
        model.saveDefaultMapInSharedPreferences(position)
    }

    override fun onCommitSendCommandMethod(position: Int) {
        model.saveSendCommandMethodInSharedPreferences(position)
    }

    override fun onCommitMaxMapZoom(value: Int) {
        model.saveMaxMapZoomInSharedPreferences(value)
    }

    /* finalize presenter */
    fun onDestroy() {

    }
}
