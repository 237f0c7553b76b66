package ir.talrolor.gotracker.Activity.Settings

import android.app.Activity
import android.content.Intent

import ir.talrolor.gotracker.Activity.Main.MainActivity
import ir.talrolor.gotracker.DataModel.NotificationSubscribeResponse
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper

import okhttp3.ResponseBody

/**
 * Reads and writes the settings keys in SharedPreferenceHelper. The default passed to each getter
 * is what the screen shows before the user saves a value.
 */
class SettingsModel(private val activity: Activity) {

    // variables
    private lateinit var presenter: SettingsPresenter


    // methods
    /* initialize presenter */
    fun setPresenter(presenter: SettingsPresenter) {
        this.presenter = presenter
    }

    /* start web service to subscribe this device to notifications */
    fun subscribeNotification() {
        val responseInterface = object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                val subscribeToNotificationResponse = data as? NotificationSubscribeResponse
                // The key is stored only when the cast succeeds and the server sent a non-empty
                // key, so a blank reply never overwrites a saved key. Errors are dropped without
                // retry.
                if (subscribeToNotificationResponse != null && subscribeToNotificationResponse.data.keyMd5.isNotEmpty()) {
                    SharedPreferenceHelper.setValue("notification_key_md5", subscribeToNotificationResponse.data.keyMd5)
                }
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {

            }
        }
        ApiClients.subscribeNotification(responseInterface)
    }

    /* start web service to unsubscribe this device from notifications */
    fun unsubscribeNotification(notificationKeyMd5: String) {
        // Both results are ignored, and the stored key is not cleared here whether or not the
        // server accepts the unsubscribe.
        val responseInterface = object : ResponseInterface {
            override fun onSuccess(data: Any?) {

            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {

            }
        }
        ApiClients.unsubscribeNotification(notificationKeyMd5, responseInterface)
    }

    /* get current user's pin from shared preferences */
    fun getPinFromSharedPreferences(): String {
        // "-1" marks that no PIN is set. The presenter treats any other value as the PIN being
        // enabled.
        return SharedPreferenceHelper.getString("pin", "-1")
    }

    /* get default map from shared preferences */
    fun getDefaultMapFromSharedPreferences(): Int {
        return SharedPreferenceHelper.getInt("default_map_position", 0)
    }

    /* get method of sending command from shared preferences */
    fun getSendCommandMethodFromSharedPreferences(): Int {
        // Saved values are dialog list positions. With nothing saved, position 2 is preselected.
        return SharedPreferenceHelper.getInt("send_command_method_position", 2)
    }

    /* get max map's zoom from shared preferences */
    fun getMaxMapZoomFromSharedPreferences(): Int {
        return SharedPreferenceHelper.getInt("max_map_zoom", 17)
    }

    /* get user's customized location report marker visibility status from shared preferences */
    fun getLocationReportMarkerVisibilityStatusFromSharedPreferences(): Boolean {
        return SharedPreferenceHelper.getBoolean("location_report_marker_visibility_status", true)
    }

    /* get user's customized live location path status from shared preferences */
    fun getLiveLocationPathStatusFromSharedPreferences(): Boolean {
        return SharedPreferenceHelper.getBoolean("live_location_path_status", false)
    }

    /* get user's customized notification status from shared preferences */
    fun getNotificationStatusFromSharedPreferences(): Boolean {
        return SharedPreferenceHelper.getBoolean("notification_status", true)
    }

    /* get user's subscribe id to the notification server */
    fun getNotificationKeyMd5FromSharedPreferences(): String {
        // Empty means this device holds no subscription key, and callers skip unsubscribing in
        // that case.
        return SharedPreferenceHelper.getString("notification_key_md5", "")
    }

    /* save default map in the shared preferences */
    fun saveDefaultMapInSharedPreferences(position: Int) {
        SharedPreferenceHelper.setValue("default_map_position", position)
    }

    /* save current user's send command method in the shared preferences */
    fun saveSendCommandMethodInSharedPreferences(position: Int) {
        SharedPreferenceHelper.setValue("send_command_method_position", position)
    }

    /* save max map zoom in the shared preferences */
    fun saveMaxMapZoomInSharedPreferences(value: Int) {
        SharedPreferenceHelper.setValue("max_map_zoom", value)
    }

    /* save location report marker visibility status in the shared preferences */
    fun saveLocationReportMarkerVisibilityInSharedPreferences(status: Boolean) {
        SharedPreferenceHelper.setValue("location_report_marker_visibility_status", status)
    }

    /* save live location path status in the shared preferences */
    fun saveLiveLocationPathInSharedPreferences(status: Boolean) {
        SharedPreferenceHelper.setValue("live_location_path_status", status)
    }

    /* save notification status in the shared preferences */
    fun saveNotificationInSharedPreferences(status: Boolean) {
        SharedPreferenceHelper.setValue("notification_status", status)
    }

    /* save current user's pin in the shared preferences */
    fun savePinInSharedPreferences(pin: String) {
        SharedPreferenceHelper.setValue("pin", pin)
    }

    /* start main activity */
    fun startMainActivity() {
        // Finishing after the start keeps Settings out of the back stack.
        val intent = Intent(activity, MainActivity::class.java)
        activity.startActivity(intent)
        activity.finish()
    }

    /* finish this activity */
    fun finishActivity() {
        activity.finish()
    }
}
