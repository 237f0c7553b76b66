/*
 * Handles the data side of the tracer settings screen. It sends online commands to the server and
 * polls their results through ApiClients, can instead hand a command to an SMS app, and keeps
 * per-command state in shared preferences. Every API callback is forwarded to the presenter, so
 * setPresenter must run before any request completes. Preference keys are the tracer's IMEI
 * followed by the command id.
 */
package ir.talrolor.gotracker.Activity.Tracers.Setting

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import ir.talrolor.gotracker.DataModel.CheckOnlineCommandResponse
import ir.talrolor.gotracker.DataModel.SendOnlineCommandResponse
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper
import okhttp3.ResponseBody

class TracerSettingsModel(private val activity: Activity, private val tracer: TracerModel) {
    /**
     * This is lateinit, so a response arriving before setPresenter would throw on access.
     */
    private lateinit var presenter: TracerSettingsPresenter

    fun setPresenter(presenter: TracerSettingsPresenter) {
        this.presenter = presenter
    }

    /**
     * smsCommand, imageViewSwitch and commandId are passed through unchanged, so the response
     * handler knows which command and switch the reply concerns.
     */
    interface OnDataFromServerListener {
        fun onSendOnlineCommandResponse(sendOnlineCommandResponse: SendOnlineCommandResponse?, smsCommand: String, imageViewSwitch: ImageView?, commandId: String?)
        fun onCheckOnlineCommandResponse(checkOnlineCommandResponse: CheckOnlineCommandResponse?, smsCommand: String, imageViewSwitch: ImageView?, commandId: String?)
        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?)
    }

    fun sendOnlineCommand(onlineCommand: String, smsCommand: String, imageViewSwitch: ImageView?, commandId: String?) {
        ApiClients.sendOnlineCommand(tracer.id, onlineCommand, object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                // as? yields null for a payload of another type, so the presenter receives null
                // instead of a cast exception.
                presenter.onSendOnlineCommandResponse(data as? SendOnlineCommandResponse, smsCommand, imageViewSwitch, commandId)
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody)
            }
        })
    }

    /**
     * Queries the server with tracer.id and requestToken. Errors reach the same onErrorFromApi as
     * sends do, with no sign of which call failed.
     */
    fun checkOnlineCommandResponse(requestToken: String, smsCommand: String, imageViewSwitch: ImageView?, commandId: String?) {
        ApiClients.checkOnlineCommandResponse(tracer.id, requestToken, object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                presenter.onCheckOnlineCommandResponse(data as? CheckOnlineCommandResponse, smsCommand, imageViewSwitch, commandId)
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody)
            }
        })
    }

    fun sendSMS(command: String) {
        val uri = Uri.parse("smsto:" + tracer.simNumber)
        val intent = Intent(Intent.ACTION_SENDTO, uri)
        intent.putExtra("sms_body", command)
        activity.startActivity(intent)
    }

    fun getSendCommandMethodFromSharedPreferences(): Int {
        // Returns position 2 when nothing has been stored yet.
        return SharedPreferenceHelper.getInt("send_command_method_position", 2)
    }

    fun saveCommandStatusInSharedPreferences(commandId: String, status: Boolean) {
        SharedPreferenceHelper.setValue(tracer.imei + commandId, status)
    }

    fun getCommandStatusFromSharedPreferences(commandId: String?): Boolean {
        // A null id counts as no stored status, so this returns false without reading preferences.
        if (commandId == null) return false
        return SharedPreferenceHelper.getBoolean(tracer.imei + commandId, false)
    }

    /**
     * Uses the same imei+commandId key as the status methods, so one command id holds either a
     * Boolean or a String, not both.
     */
    fun saveCommandValueInSharedPreferences(commandId: String, content: String) {
        SharedPreferenceHelper.setValue(tracer.imei + commandId, content)
    }

    fun getCommandValueInSharedPreferences(commandId: String): String {
        return SharedPreferenceHelper.getString(tracer.imei + commandId, "")
    }

    fun getTracerType(): String {
        return tracer.type.code
    }

    fun finishActivity() {
        activity.finish()
    }

}
