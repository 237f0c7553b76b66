/*
 * A Gson-mapped, Serializable record of one online command: its status, serial, command text,
 * response text, imei and token.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CheckOnlineCommandModel(
        @SerializedName("status") val status: Int,
        @SerializedName("serial") val serial: Int,
        @SerializedName("command") val command: String,
        @SerializedName("response") val response: String,
        @SerializedName("imei") val imei: String,
        @SerializedName("token") val token: String
) : Serializable
