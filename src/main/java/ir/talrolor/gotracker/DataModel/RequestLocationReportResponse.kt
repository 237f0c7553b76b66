/*
 * Envelope of a location report request: status, message and the RequestLocationReportModel under
 * data.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RequestLocationReportResponse(
    @SerializedName("status")
    val status: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("data")
    val data: RequestLocationReportModel
) : Serializable
