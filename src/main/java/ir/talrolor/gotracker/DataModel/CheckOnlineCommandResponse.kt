/*
 * A Gson-mapped, Serializable envelope that carries a status, message and request status around a
 * single CheckOnlineCommandModel.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CheckOnlineCommandResponse(
        @SerializedName("status") val status: Int,
        @SerializedName("message") val message: String,
        @SerializedName("requestStatus") val requestStatus: Int,
        @SerializedName("data") val data: CheckOnlineCommandModel
) : Serializable
